// Stand-in for the Chartboost SDK (ad services are not rebuilt here): why an interstitial did not load.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
