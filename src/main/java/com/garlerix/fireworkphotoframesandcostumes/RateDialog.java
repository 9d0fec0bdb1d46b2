/*
 * Shows a three-button AlertDialog to ask for a rating, built from the texts, store address and
 * preference keys given to the setters before start is called. Each call to start records the
 * prompt first, then shows the dialog. Rate opens the store address and sets the don't-show flag.
 * No only sets the flag, and Later has no listener.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app. Each prompt is counted, and the first launch time kept, in the
 * editor it is handed. "Rate" opens the store page and, like "No", stops the prompt for good;
 * "Later" only closes it.
 */
public class RateDialog
{
	private final Context context;
	private String title, message, rateText, laterText, noText;
	private String storeUrl;
	private String prefsName, dontShowKey, launchCountKey, firstLaunchKey;

	public RateDialog(Context context)
	{
		this.context = context;
	}

	public void setTexts(String title, String message, String rate, String later, String no)
	{
		this.title = title;
		this.message = message;
		this.rateText = rate;
		this.laterText = later;
		this.noText = no;
	}

	public void setStoreUrl(String url)
	{
		storeUrl = url;
	}

	public void setPrefKeys(String prefsName, String dontShowKey, String launchCountKey,
			String firstLaunchKey)
	{
		this.prefsName = prefsName;
		this.dontShowKey = dontShowKey;
		this.launchCountKey = launchCountKey;
		this.firstLaunchKey = firstLaunchKey;
	}

	/**
	 * The dialog appears on every call, because dontShowKey is never read here, so the caller
	 * decides whether to prompt. The count is read from the preferences named prefsName but
	 * written through the given editor. It is committed before the dialog shows, so a dismissed
	 * prompt still counts: a stored count of 1 becomes 2.
	 */
	public void start(final Context context, final SharedPreferences.Editor editor,
			String packageName, long firstLaunchTime)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor.putLong(launchCountKey, prefs.getLong(launchCountKey, 0) + 1);
		editor.putLong(firstLaunchKey, firstLaunchTime);
		editor.commit();

		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(rateText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
						editor.putBoolean(dontShowKey, true).commit();
					}
				})
				.setNeutralButton(laterText, null)
				.setNegativeButton(noText, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						editor.putBoolean(dontShowKey, true).commit();
					}
				})
				.show();
	}
}
