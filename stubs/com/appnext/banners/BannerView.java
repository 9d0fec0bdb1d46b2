// Stand-in for the Appnext SDK (ad services are not rebuilt here): the standard banner.
package com.appnext.banners;

import android.content.Context;

public class BannerView extends BaseBannerView {
	public BannerView(Context context) {
		super(context);
	}
}
