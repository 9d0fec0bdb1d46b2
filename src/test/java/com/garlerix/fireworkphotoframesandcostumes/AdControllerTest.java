/*
 * Runs the ad controller that MainActivity creates under Robolectric. Each ad class's fill flag is
 * set before the activity loads its ads, then the test reads what reached the screen. One test
 * checks that the start screen's ad slot holds a single child of class t. The other checks which
 * network's dialog wins for each mix of fills.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
	@After
	public void noFill() {
		// Runs after every test, so flags turned on by one test are off for the next.
		com.google.android.gms.ads.InterstitialAd.setFill(false);
		com.appnext.ads.interstitial.Interstitial.setFill(false);
		com.appbrain.w.setFill(false);
	}

	@Test
	public void bannerSlotFallsBackToAppBrain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RelativeLayout slot = (RelativeLayout) activity.findViewById(R.id.adcontent);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals(1, slot.getChildCount());
		assertTrue(slot.getChildAt(0) instanceof com.appbrain.t);
	}

	// Shows the interstitial of the first ready network and returns its name, or null when none is.
	private String showInterstitial(boolean admob, boolean appnext, boolean appbrain) {
		com.google.android.gms.ads.InterstitialAd.setFill(admob);
		com.appnext.ads.interstitial.Interstitial.setFill(appnext);
		com.appbrain.w.setFill(appbrain);
		// Clears the last recorded dialog, so a null below means this call showed no interstitial.
		ShadowAlertDialog.reset();
		AdController ads = Robolectric.buildActivity(MainActivity.class).setup().get().adManager;
		ads.initAds();
		// Runs the work queued on the main looper before the show is tried, so loads started by
		// initAds can finish.
		shadowOf(Looper.getMainLooper()).idle();
		ads.showInterstitial(false);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shown != null, ads.isAdShown());
		return shown == null ? null : shadowOf(shown).getTitle().toString();
	}

	@Test
	public void interstitialComesFromFirstReadyNetwork() {
		// The earlier network in this order wins whenever it is filled; with no fill nothing is
		// shown and isAdShown is false.
		assertEquals("AdMob", showInterstitial(true, true, true));
		assertEquals("Appnext", showInterstitial(false, true, true));
		assertEquals("AppBrain", showInterstitial(false, false, true));
		assertNull(showInterstitial(false, false, false));
	}
}
