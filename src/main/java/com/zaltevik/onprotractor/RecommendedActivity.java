/*
 * Lists related apps in a window sized to 95% of the screen, and each entry opens that app's store
 * page. Every onClick handler builds a market details URI for one fixed package id and starts an
 * ACTION_VIEW intent. If no app handles that intent, the ActivityNotFoundException is caught and a
 * toast is shown. Unlike the rating prompt, these handlers do not finish the activity, so the list
 * stays open after a store launch or a failure; only the OK button closes it.
 */
package com.zaltevik.onprotractor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

public class RecommendedActivity extends Activity
{	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because the platform refuses the feature once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display       = getWindowManager().getDefaultDisplay();
		int     screenWidth   = display.getWidth();
		int     screenHeight  = display.getHeight();
		setContentView(R.layout.recommended_layout);
		// Takes 95% of each screen dimension, for example 1026x1824 on a 1080x1920 screen, and the
		// int cast drops any fraction.
		getWindow().setLayout((int)(screenWidth*0.95), (int)(screenHeight*0.95));
		
        // The button must exist in recommended_layout, or the listener call below fails with a
        // NullPointerException.
        Button btn_ok = findViewById(R.id.btn_welcome_ok);                   
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {               
                    finish();
            }
     
	    });        
		
	}	       
    
    /**
     * Each handler takes a View, the signature android:onClick requires; the handlers differ only
     * in the package id placed in the URI.
     */
    public void onClickMyEmoticons(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.myemoticons");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		// The intent is built before the try block, so only startActivity can throw
    		// ActivityNotFoundException here, for instance on a device without a store app.
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		// The toast is the only feedback on failure, and the activity stays open.
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    
    public void onClickONRuler(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.onruler");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickONProtractor(View view)
    {    	
    	// This id matches the Java package of these classes.
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.onprotractor");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    
    public void onClickONMeasureTape(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.onmeasuretape");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    
    public void onClickONDiameter(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.ondiameter");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickONCompass(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.oncompass");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickONDistance(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.ondistance");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickONLevel(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.onlevel");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickON2D(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.on2dcamerameasure");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickON3D(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.on3dcamerameasure");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickONDimensionStore(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.ondimensionstore");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    public void onClickONTimer(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.ontimer");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    
    public void onClickONColorMeasure(View view)
    {    	
    	Uri uri = Uri.parse("market://details?id=com.zaltevik.oncolormeasure");
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
    	try
    	{
    		startActivity(goToMarket);
    	} 
    	catch(ActivityNotFoundException e)
    	{
    		Toast.makeText(this,getString(R.string.launch_market_fail_string), Toast.LENGTH_LONG).show();
    	}
    }
    /**
     * Only forwards to the superclass; the window is not resized after a configuration change.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}      
}
