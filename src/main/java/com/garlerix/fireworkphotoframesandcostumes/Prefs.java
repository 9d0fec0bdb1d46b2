/*
 * Gives static read access to the app settings kept in the default shared preferences, plus an
 * activity that edits them from R.xml.options. init writes the XML defaults into those
 * preferences. Until it or the settings screen has stored a value, each getter returns its own
 * hard-coded fallback.
 */
package com.garlerix.fireworkphotoframesandcostumes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class Prefs extends PreferenceActivity {

	// Puts the defaults of R.xml.options into the shared preferences, once.
	public static void init(Context c)
	{
		PreferenceManager.setDefaultValues(c, R.xml.options, false);
	}

	public static void loadSettings(Context c)
	{
		// Only logs the four current values; nothing is kept in fields.
		Log.i("Prefs", "save to my folder=" + isSaveTarget(c) + " folder=" + getSaveFilePath(c)
				+ " sound=" + isUseSoundEffect(c) + " show suit=" + isShowMaskByDefault(c));
	}
	
	public static boolean isSaveTarget(Context c)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean("menuSaveTarget", false);
    }
    
    public static String getSaveFilePath(Context c)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Falls back to the relative path DCIM/Camera/ when no value was saved.
        return prefs.getString("menuSaveFilePath", "DCIM/Camera/");
    }
    
    
    public static boolean isUseSoundEffect(Context c)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean("menuUseSoundEffect", false);
    }
    
    public static boolean isShowMaskByDefault(Context c)
	{
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		 return prefs.getBoolean("showMaskByDefault", false);
	}
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Editing here writes to the same default preferences the getters read, under the keys
		// named in the XML.
		addPreferencesFromResource(R.xml.options);

	}
	
}
