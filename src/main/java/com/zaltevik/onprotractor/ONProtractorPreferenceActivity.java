/*
 * Shows and edits the protractor's settings from a preference resource, and keeps each list
 * entry's summary line showing its current stored value. onCreate inflates the screen, writes
 * defaults and caches the list preferences. onResume fills every summary, wires the privacy-policy
 * entry to a browser and starts listening for changes, and onPause stops listening. Between those
 * two calls, each change to a watched key rewrites only that key's summary. The angle unit, theme,
 * line color and text color summaries pass through the get...String helpers, which turn stored
 * English values into localized strings.
 */
package com.zaltevik.onprotractor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class ONProtractorPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{	
	/**
	 * Cached in onCreate by key and dereferenced by onResume and onSharedPreferenceChanged, so
	 * each key must exist in the preference resource as a ListPreference, or the cast or a later
	 * call fails.
	 */
	private ListPreference angleUnitPref, decimalPointPref, themePref, lineColorPref, lineWidthPref,textColorPref;
	private PreferenceScreen privacyPolicyPref;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.protractor_preference_layout);
        // With readAgain set to false, defaults from the resource are written only if they have
        // never been applied, so later runs keep the user's choices.
        PreferenceManager.setDefaultValues(this, R.layout.protractor_preference_layout, false);
        
        angleUnitPref = (ListPreference)getPreferenceScreen().findPreference("AngleUnitPref");
        decimalPointPref = (ListPreference)getPreferenceScreen().findPreference("DecimalPointPref");
        themePref = (ListPreference)getPreferenceScreen().findPreference("ThemePref");
        lineColorPref = (ListPreference)getPreferenceScreen().findPreference("LineColorPref");
        lineWidthPref = (ListPreference)getPreferenceScreen().findPreference("LineWidthPref");
        textColorPref = (ListPreference)getPreferenceScreen().findPreference("TextColorPref");
        privacyPolicyPref = (PreferenceScreen)getPreferenceScreen().findPreference("PrivacyPolicyPref");
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

    	// This runs on every resume, not just once, so summaries catch up with values that changed
    	// while the activity was away and the listener was off.
    	angleUnitPref.setSummary(getAngleUnitString());
    	// Decimal point and line width show the raw stored string; before any value is saved, the
    	// getString fallback text becomes the summary.
    	decimalPointPref.setSummary(decimalPointPref.getSharedPreferences().getString("DecimalPointPref", "Set the decimal points for measurement"));
    	themePref.setSummary(getThemeString());
    	lineColorPref.setSummary(getLineColorString());
    	lineWidthPref.setSummary(lineWidthPref.getSharedPreferences().getString("LineWidthPref", "Select the line width"));
    	textColorPref.setSummary(getTextColorString());
    	  privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
    	   {
    		   public boolean onPreferenceClick(Preference preference)
    		   {
    			   // The click opens the page in whatever app handles ACTION_VIEW for this URI;
    			   // returning true marks the click as handled.
    			   String url = "https://vendor.example/privacy_on_protractor.html";
    			   Intent i = new Intent(android.content.Intent.ACTION_VIEW);
    			   i.setData(Uri.parse(url));
    			   startActivity(i);
    			   return true;
    		   }
    	   });
        // Registered here and removed in onPause, so the listener is active only while the screen
        // is in the foreground and is never added twice.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregister the listener while paused
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreference, String key)
    {
    	// Only the key that changed gets its summary rebuilt; keys not listed here, such as the
    	// privacy entry, are ignored.
    	if(key.equals("AngleUnitPref"))
    		angleUnitPref.setSummary(getAngleUnitString());
    	else if(key.equals("DecimalPointPref"))
    		decimalPointPref.setSummary(decimalPointPref.getSharedPreferences().getString("DecimalPointPref", "Set the decimal points for measurement"));
    	else if(key.equals("ThemePref"))
    		themePref.setSummary(getThemeString());
    	else if(key.equals("LineColorPref"))
    		lineColorPref.setSummary(getLineColorString());
    	else if(key.equals("LineWidthPref"))
    		lineWidthPref.setSummary(lineWidthPref.getSharedPreferences().getString("LineWidthPref", "Select the line width"));
    	else if(key.equals("TextColorPref"))
    		textColorPref.setSummary(getTextColorString());
    }
    
    /**
     * Maps the stored value "deg" or "rad" to its localized string; any other value is returned
     * unchanged, including the "Angle Unit" fallback used when nothing is stored. For example, a
     * stored "rad" yields the radian_string resource.
     */
    public String getAngleUnitString()
    {
    	String angleMeasuredByUnit = angleUnitPref.getSharedPreferences().getString("AngleUnitPref", "Angle Unit");
    	if(angleMeasuredByUnit.equals("deg"))
    		angleMeasuredByUnit = getString(R.string.degree_string);
    	else if(angleMeasuredByUnit.equals("rad"))
    		angleMeasuredByUnit = getString(R.string.radian_string);
    	return angleMeasuredByUnit;
    }
    public String getThemeString()
    {
    	// The theme values Black, Grey, White and the four Light colors map to resources; an
    	// unmatched value comes back as stored.
    	String theme = themePref.getSharedPreferences().getString("ThemePref", "Theme");
    	if(theme.equals("Black"))
    		theme = getString(R.string.black_string);
    	else if(theme.equals("Grey"))
    		theme = getString(R.string.grey_string);
    	else if(theme.equals("White"))
    		theme = getString(R.string.white_string);
    	else if(theme.equals("Light Yellow"))
    		theme = getString(R.string.light_yellow_string);
    	else if(theme.equals("Light Green"))
    		theme = getString(R.string.light_green_string);
    	else if(theme.equals("Light Red"))
    		theme = getString(R.string.light_red_string);
    	else if(theme.equals("Light Blue"))
    		theme = getString(R.string.light_blue_string);
    	return theme;
    }
    public String getLineColorString()
    {
    	// Line colors have no White entry, so a stored "White" would show unchanged, while Yellow,
    	// Green, Red and Blue map to the plain color strings.
    	String lineColor = lineColorPref.getSharedPreferences().getString("LineColorPref", "Line Color");
    	if(lineColor.equals("Black"))
    		lineColor = getString(R.string.black_string);
    	else if(lineColor.equals("Grey"))
    		lineColor = getString(R.string.grey_string);
    	else if(lineColor.equals("Yellow"))
    		lineColor = getString(R.string.yellow_string);
    	else if(lineColor.equals("Green"))
    		lineColor = getString(R.string.green_string);
    	else if(lineColor.equals("Red"))
    		lineColor = getString(R.string.red_string);
    	else if(lineColor.equals("Blue"))
    		lineColor = getString(R.string.blue_string);
    	return lineColor;
    }
    public String getTextColorString()
    {
    	// Text colors accept the line-color names plus White, each mapped to the same shared color
    	// resources.
    	String textColor = textColorPref.getSharedPreferences().getString("TextColorPref", "Text Color");
    	if(textColor.equals("Black"))
    		textColor = getString(R.string.black_string);
    	else if(textColor.equals("Grey"))
    		textColor = getString(R.string.grey_string);
    	else if(textColor.equals("White"))
    		textColor = getString(R.string.white_string);
    	else if(textColor.equals("Yellow"))
    		textColor = getString(R.string.yellow_string);
    	else if(textColor.equals("Green"))
    		textColor = getString(R.string.green_string);
    	else if(textColor.equals("Red"))
    		textColor = getString(R.string.red_string);
    	else if(textColor.equals("Blue"))
    		textColor = getString(R.string.blue_string);
    	return textColor;
    }
    /**
     * Only forwards to the superclass; nothing here rebuilds the preference state.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
    
}
