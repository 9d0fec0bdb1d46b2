// Stand-in for the Mobfox SDK (ad services are not rebuilt here): a banner view that never gets an ad.
// Each load reports noAdFound to the listener, posted on the main looper; pause drops a pending load.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.AdListener;

public class AdView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int adspaceWidth, adspaceHeight;
	private boolean adspaceStrict;
	private AdListener listener;

	private final Runnable noAd = new Runnable() {
		public void run() {
			if (listener != null) {
				listener.noAdFound();
			}
		}
	};

	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context);
	}

	public void setAdspaceWidth(int width) {
		adspaceWidth = width;
	}

	public void setAdspaceHeight(int height) {
		adspaceHeight = height;
	}

	public void setAdspaceStrict(boolean strict) {
		adspaceStrict = strict;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadNextAd() {
		handler.removeCallbacks(noAd);
		handler.post(noAd);
	}

	public void pause() {
		handler.removeCallbacks(noAd);
	}

	public void resume() {
		loadNextAd();
	}
}
