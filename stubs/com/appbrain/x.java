// Stand-in for the AppBrain SDK (ad services are not rebuilt here): the callbacks of interstitial w.
package com.appbrain;

public interface x {
	enum a_2 {
		NO_FILL
	}

	void onAdLoaded();

	// the interstitial failed to load
	void a(a_2 error);

	void onClick();

	// the interstitial is shown
	void a();

	// the interstitial is closed; true when it was clicked
	void a(boolean clicked);
}
