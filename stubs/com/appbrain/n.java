// Stand-in for the AppBrain SDK (ad services are not rebuilt here): the ad placement an interstitial is for.
package com.appbrain;

public enum n {
	e
}
