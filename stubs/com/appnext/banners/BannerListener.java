// Stand-in for the Appnext SDK (ad services are not rebuilt here): the callbacks of a banner.
package com.appnext.banners;

import com.appnext.core.AppnextError;

public class BannerListener {
	public void onAdLoaded(String bannerId) {}

	public void onAdClicked() {}

	public void onError(AppnextError error) {}
}
