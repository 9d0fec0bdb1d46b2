// Stand-in for the Chartboost SDK (ad services are not rebuilt here): the interstitial callbacks.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
	boolean shouldRequestInterstitial(String location);

	void didCacheInterstitial(String location);

	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

	boolean shouldDisplayInterstitial(String location);

	void didDisplayInterstitial(String location);

	void didClickInterstitial(String location);

	void didDismissInterstitial(String location);

	void didCloseInterstitial(String location);
}
