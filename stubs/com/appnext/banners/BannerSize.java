// Stand-in for the Appnext SDK (ad services are not rebuilt here): a banner size.
package com.appnext.banners;

public enum BannerSize {
	BANNER
}
