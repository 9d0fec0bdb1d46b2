// Stand-in for the Appnext SDK (ad services are not rebuilt here): a banner request with the SDK's defaults.
package com.appnext.banners;

public class BannerAdRequest {
}
