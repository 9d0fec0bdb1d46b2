package com.garlerix.fireworkphotoframesandcostumes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's start screen: buttons for the camera, the settings and the about box, and an ad slot.
 * It puts the suit archive where CameraPreview reads it and schedules the reminder notification.
 */
public class MainActivity extends Activity {

	// The start of the suit archive's key; the shipped archive is a plain zip, which needs none.
	public static final String archiveKeyPrefix = "suits";

	/**
	 * Null before onCreate sets it and after onDestroy, which is why the lifecycle hooks check it.
	 */
	AdController adManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		copyArchive();

		// RTC does not wake the device. Each start passes an equal PendingIntent, which replaces
		// the earlier alarm, so the reminder comes a day after the latest start.
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				PendingIntent.getService(this, 0, new Intent(this, ShowNotification.class), 0));

		findViewById(R.id.camButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CameraPreview.class));
			}
		});
		findViewById(R.id.prefsButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Prefs.class));
			}
		});
		findViewById(R.id.aboutButt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AboutDialog(MainActivity.this).show();
			}
		});

		adManager = new AdController(this, findViewById(R.id.adcontent));
	}

	// copies the suit archive from the assets to the external cache, where CameraPreview opens it
	private void copyArchive() {
		File archive = new File(getExternalCacheDir(), "cache.db");
		// An existing file is kept as it is, so a newer asset never replaces a copy already made.
		if (archive.exists())
			return;
		try {
			InputStream in = getAssets().open("cache.db");
			OutputStream out = new FileOutputStream(archive);
			byte[] buffer = new byte[8192];
			int n;
			// A read may fill less than the buffer, so only its n bytes are written.
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			Log.e("MainActivity", "cannot copy the suit archive", e);
			// A partly written file is removed so that the exists check retries the copy on the
			// next start.
			archive.delete();
		}
	}

	@Override
	public void onBackPressed() {
		adManager.onExitRequested(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(adManager!=null)
			adManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adManager!=null)
			adManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adManager!=null)
			adManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(adManager!=null)
			adManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adManager!=null)
			adManager.destroy();
		adManager = null;
	}
}
