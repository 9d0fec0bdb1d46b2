// Stand-in for the AdMob SDK (ad services are not rebuilt here): an interstitial that has no ad to give,
// unless a test called setFill(true). The load result is posted on the main looper and goes to the
// listener set by then; show() puts up a plain dialog named after the network.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private static boolean fill = false;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public static void setFill(boolean fill) {
		InterstitialAd.fill = fill;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				loaded = fill;
				if (listener == null) {
					return;
				}
				if (loaded) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		// Closing this dialog never calls onAdClosed, while AdMob reports the close to the
		// listener.
		new AlertDialog.Builder(context).setTitle("AdMob").show();
		if (listener != null) {
			listener.onAdOpened();
		}
	}
}
