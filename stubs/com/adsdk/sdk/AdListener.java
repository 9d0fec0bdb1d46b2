// Stand-in for the Mobfox SDK (ad services are not rebuilt here): the callbacks of a banner.
package com.adsdk.sdk;

public interface AdListener {
	void adShown(Ad ad, boolean succeeded);

	void adLoadSucceeded(Ad ad);

	void noAdFound();

	void adClosed(Ad ad, boolean completed);

	void adClicked();
}
