// Stand-in for the Appnext SDK (ad services are not rebuilt here): a banner view that never gets an ad.
// Each load reports an error to the listener, posted on the main looper.
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appnext.core.AppnextError;

public class BaseBannerView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String placementId;
	private BannerSize bannerSize;
	private BannerListener listener;

	public BaseBannerView(Context context) {
		super(context);
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public void setBannerSize(BannerSize bannerSize) {
		this.bannerSize = bannerSize;
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void loadAd(BannerAdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onError(new AppnextError(AppnextError.NO_ADS));
				}
			}
		});
	}
}
