// Stand-in for the Chartboost SDK (ad services are not rebuilt here). The app asks it for no ad, so it
// keeps its settings and the activity it runs on, calls no delegate method and consumes no back press.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	private static String appId, appSignature;
	private static ChartboostDelegate delegate;
	private static Activity activity;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Chartboost.appId = appId;
		Chartboost.appSignature = appSignature;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		Chartboost.delegate = delegate;
	}

	public static void onCreate(Activity activity) {
		Chartboost.activity = activity;
	}

	public static void onStart(Activity activity) {
		Chartboost.activity = activity;
	}

	public static void onResume(Activity activity) {
		Chartboost.activity = activity;
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		if (Chartboost.activity == activity) {
			Chartboost.activity = null;
		}
	}

	public static boolean onBackPressed() {
		return false;
	}
}
