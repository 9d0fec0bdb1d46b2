// Stand-in for the Appnext SDK (ad services are not rebuilt here): an interstitial that has no ad to give,
// unless a test called setFill(true). The load result is posted on the main looper; showAd() puts up a
// plain dialog named after the network, and destroy() closes it.
package com.appnext.ads.interstitial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {
	private static boolean fill = false;

	private final Context context;
	private final String placementId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnAdLoaded onAdLoaded;
	private OnAdOpened onAdOpened;
	private OnAdClicked onAdClicked;
	private OnAdClosed onAdClosed;
	private OnAdError onAdError;
	private boolean loaded = false;
	private AlertDialog popup;

	public Interstitial(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public static void setFill(boolean fill) {
		Interstitial.fill = fill;
	}

	public void setOnAdLoadedCallback(OnAdLoaded callback) {
		onAdLoaded = callback;
	}

	public void setOnAdOpenedCallback(OnAdOpened callback) {
		onAdOpened = callback;
	}

	public void setOnAdClickedCallback(OnAdClicked callback) {
		onAdClicked = callback;
	}

	public void setOnAdClosedCallback(OnAdClosed callback) {
		onAdClosed = callback;
	}

	public void setOnAdErrorCallback(OnAdError callback) {
		onAdError = callback;
	}

	public void loadAd() {
		handler.post(new Runnable() {
			public void run() {
				loaded = fill;
				if (loaded && onAdLoaded != null) {
					onAdLoaded.adLoaded(placementId);
				} else if (!loaded && onAdError != null) {
					onAdError.adError(AppnextError.NO_ADS);
				}
			}
		});
	}

	public void showAd() {
		if (!loaded) {
			return;
		}
		loaded = false;
		popup = new AlertDialog.Builder(context).setTitle("Appnext").show();
		if (onAdOpened != null) {
			onAdOpened.adOpened();
		}
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		if (popup != null) {
			popup.dismiss();
			popup = null;
			if (onAdClosed != null) {
				onAdClosed.onAdClosed();
			}
		}
	}
}
