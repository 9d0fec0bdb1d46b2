// Stand-in for the Appnext SDK (ad services are not rebuilt here): an interstitial callback.
package com.appnext.core.callbacks;

public interface OnAdOpened {
	void adOpened();
}
