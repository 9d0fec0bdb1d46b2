// Stand-in for the AppBrain SDK (ad services are not rebuilt here): an interstitial that has no ad to give,
// unless a test called setFill(true). a(Context) loads, posting the result on the main looper;
// b(Context) puts up a plain dialog named after the network and, once it is closed, runs the done action.
package com.appbrain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class w {
	private static boolean fill = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private n placement;
	private Runnable onDone;
	private x listener;
	private boolean loaded = false;

	public static void setFill(boolean fill) {
		w.fill = fill;
	}

	// a new interstitial
	public static w b() {
		return new w();
	}

	public w a(n placement) {
		this.placement = placement;
		return this;
	}

	public w a(Runnable onDone) {
		this.onDone = onDone;
		return this;
	}

	public w a(x listener) {
		this.listener = listener;
		return this;
	}

	// loads an ad
	public void a(Context context) {
		handler.post(new Runnable() {
			public void run() {
				loaded = fill;
				if (listener == null) {
					return;
				}
				if (loaded) {
					listener.onAdLoaded();
				} else {
					listener.a(x.a_2.NO_FILL);
				}
			}
		});
	}

	// shows the loaded ad
	public boolean b(Context context) {
		if (!loaded) {
			return false;
		}
		loaded = false;
		new AlertDialog.Builder(context).setTitle("AppBrain")
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) {
							listener.a(false);
						}
						if (onDone != null) {
							onDone.run();
						}
					}
				}).show();
		if (listener != null) {
			listener.a();
		}
		return true;
	}
}
