// Stand-in for the AppBrain SDK (ad services are not rebuilt here): the callbacks of banner t.
package com.appbrain;

public interface v {
	void onClick();

	// the banner's request is done: true when it shows an ad
	void a(boolean shown);
}
