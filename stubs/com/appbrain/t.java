// Stand-in for the AppBrain SDK (ad services are not rebuilt here): its banner, a plain labelled view
// that b() fills with the app's own house banner, with no network behind it.
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class t extends TextView {
	private v listener;

	public t(Context context) {
		super(context);
	}

	public void setBannerListener(v listener) {
		this.listener = listener;
	}

	// requests the banner
	public void b() {
		setText("AppBrain");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xff2e7d32);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		if (listener != null) {
			listener.a(true);
		}
	}
}
