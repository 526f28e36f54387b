/*
 * Shows a rating prompt in a window sized to 90% of the screen, with handlers for rate, later,
 * never and email feedback. The rate, never and email handlers write the never-rate flag through
 * one shared preferences editor, and every handler ends by finishing the activity.
 */
package com.zaltevik.onprotractor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Dialog-style prompt asking for a rating; any choice other than "later" that goes through stops
 * future prompts.
 */
public class RatingActivity extends Activity
{	
	private SharedPreferences pref;
	/**
	 * One editor serves all handlers; commit writes synchronously, so the flag is stored before
	 * finish runs.
	 */
	private SharedPreferences.Editor        pref_editor;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		pref_editor = pref.edit();
		// Must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display       = getWindowManager().getDefaultDisplay();
		int     screenWidth   = display.getWidth();
		int     screenHeight  = display.getHeight();
		setContentView(R.layout.rating_layout);
		// Set after the content view so the dialog window takes 90% of the screen's width and
		// height; a 1080x1920 screen gives 972x1728.
		getWindow().setLayout((int)(screenWidth*0.9), (int)(screenHeight*0.9));
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
    public void onRateItClick(View view)
    {
    	try
    	{
	    	// The market URI uses this app's own package name, so it opens this app's store page.
	    	Uri uri = Uri.parse("market://details?id=" + getPackageName());
	    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
	    	startActivity(goToMarket);    		
	    	pref_editor.putBoolean(ONProtractorActivity.NEVER_RATING_PREF, true);
	    	pref_editor.commit();
	    	Toast.makeText(this,getString(R.string.thank_you_string), Toast.LENGTH_LONG).show();
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		// When no app handles the market URI, startActivity throws before the flag is set, so
    		// the prompt can appear again.
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    	finish();
    }
    /**
     * Closes without writing anything, so the prompt may return.
     */
    public void onLaterClick(View view)
    {
    	finish();
    }	
    public void onNeverClick(View view)
    {
    	pref_editor.putBoolean(ONProtractorActivity.NEVER_RATING_PREF, true);
    	pref_editor.commit();
    	finish();
    }
    public void onEmailUsClick(View view)
    {
    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	emailIntent.setData(Uri.parse("mailto:"));
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_string)); 
    	// EXTRA_EMAIL takes an array of addresses, here holding one; the subject comes from a
    	// string resource.
    	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@vendor.example"});
    	emailIntent.setType("text/plain");	
    	try
    	{
	    	// As with the market, the flag is set only once an app takes the email.
	    	startActivity(emailIntent);
	    	pref_editor.putBoolean(ONProtractorActivity.NEVER_RATING_PREF, true);
	    	pref_editor.commit();
	    	Toast.makeText(this,getString(R.string.thank_you_string), Toast.LENGTH_LONG).show();
    	}
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_email_fail_string), Toast.LENGTH_LONG).show();
    	}
    	finish();
    }
}
