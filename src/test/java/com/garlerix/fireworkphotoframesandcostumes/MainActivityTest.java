/*
 * Tests MainActivity's start screen under Robolectric. It covers the buttons and ad slot, the
 * archive copy, the settings the camera reads, the about dialog's links and credits, the exit
 * prompt, and the daily reminder whose message follows the locale.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets a freshly set up activity, with
	 * its archive copy and alarm.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void startShowsButtonsAndAdSlotAndCopiesTheArchive() {
		for (int id : new int[] { R.id.camButt, R.id.prefsButt, R.id.aboutButt, R.id.adcontent })
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		File archive = new File(activity.getExternalCacheDir(), "cache.db");
		// A non-empty cache.db shows that copyArchive ran; it copies only when the file is absent.
		assertTrue(archive.length() > 0);

		activity.findViewById(R.id.camButt).performClick();
		assertEquals(CameraPreview.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsAreWhatTheCameraReads() {
		activity.findViewById(R.id.prefsButt).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Prefs prefs = Robolectric.buildActivity(Prefs.class, intent).setup().get();
		// With nothing set, saving to a custom folder is off and the path defaults to
		// DCIM/Camera/.
		assertFalse(Prefs.isSaveTarget(prefs));
		assertEquals("DCIM/Camera/", Prefs.getSaveFilePath(prefs));

		((CheckBoxPreference) prefs.findPreference("menuSaveTarget")).setChecked(true);
		((EditTextPreference) prefs.findPreference("menuSaveFilePath")).setText("MyPics");
		assertTrue(Prefs.isSaveTarget(activity));
		assertEquals("MyPics", Prefs.getSaveFilePath(activity));
	}

	@Test
	public void aboutOpensPagesAndCredits() {
		activity.findViewById(R.id.aboutButt).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);

		about.findViewById(R.id.cart).performClick();
		// The cart button starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		about.findViewById(R.id.fb_like).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
		about.findViewById(R.id.abtVoteTxt).performClick();
		assertEquals("https://market.android.com/details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Credits open as a second dialog over the about box, and each of the three licence texts
		// contains the word License.
		about.findViewById(R.id.abtOpnSrcButt).performClick();
		Dialog credits = ShadowDialog.getLatestDialog();
		assertTrue(credits instanceof OpenSourceCreditDialog);
		assertTrue(credits.isShowing());
		for (int id : new int[] { R.id.licen_1, R.id.licen_2, R.id.licen_3 })
			assertTrue(((TextView) credits.findViewById(id)).getText().toString().contains("License"));
	}

	@Test
	public void backAsksBeforeExit() {
		// Back goes to the ad controller, which asks first: the negative button keeps the activity
		// and the positive one finishes it.
		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Follows the reminder from the alarm set in onCreate to the service it targets, which is
	 * created directly rather than waited for.
	 */
	private Notification remind() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// onCreate sets the alarm one day ahead; the check only needs it to be more than half a
		// day away.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ShowNotification.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(ShowNotification.class, service).create();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		// There is exactly one notification, with id 100, and tapping it opens MainActivity.
		Notification notification = shadowOf(manager).getNotification(100);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		return notification;
	}

	@Test
	public void reminderShowsAnEnglishMessage() {
		String text = remind().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.noti_EN)).contains(text));
	}

	@Test
	@Config(qualifiers = "th-rTH")
	public void reminderShowsAThaiMessageInThailand() {
		String text = remind().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.noti_TH)).contains(text));
	}
}
