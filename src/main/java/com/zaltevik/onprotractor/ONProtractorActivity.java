/*
 * Builds the main screen as one frame, bottom to top: the camera preview (added at index 0 only in
 * modes 2 and 4), the ad banner, the protractor view and the hidden mode chooser. Its public
 * fields are left open for other classes to read and set; the camera flash state, for one, is only
 * ever reset to false here. The preview is started from onResume, onModeClick and the permission
 * answer, and torn down on pause or on a switch to mode 1 or 3. Default shared preferences keep
 * the last preview size and whether Back should open the rating screen.
 */
package com.zaltevik.onprotractor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import ads.AdBanner;

/**
 * Main screen: the protractor full screen, with the camera preview behind it in the camera
 * modes, the mode chooser over it and the ad banner along the bottom.
 */
public class ONProtractorActivity extends Activity
{
	public static final String NEVER_RATING_PREF = "NeverRatingPref";
	private static final String PREVIEW_SIZE_WIDTH_PREF = "PreviewSizeWidthPref";
	private static final String PREVIEW_SIZE_HEIGHT_PREF = "PreviewSizeHeightPref";
	private static final int MENU_SETTINGS = 0;
	private static final int MENU_RECOMMENDED = 1;
	// 1 line, 2 line + camera, 3 sensor, 4 sensor + camera.
	public int mode = 1;
	public boolean modeSelecting = false;
	public boolean cameraFlashOn = false;
	/**
	 * Height in pixels of the banner at its last layout, 0 until the first one; the protractor is
	 * recomputed whenever it changes.
	 */
	public int adOffset = 0;
	/**
	 * Read from preferences in onCreate and 0 when nothing was recorded; recordUsedPreviewSize
	 * writes them back.
	 */
	public int previewSizeWidth = 0;
	public int previewSizeHeight = 0;
	public List<Camera.Size> previewSizeList;
	private SharedPreferences pref;
	private FrameLayout frame;
	private ProtractorView protractorView;
	private ProtractorSurfaceView surfaceView;
	private View modeSelectionView;
	private boolean cameraPermissionAsked = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		previewSizeWidth = pref.getInt(PREVIEW_SIZE_WIDTH_PREF, 0);
		previewSizeHeight = pref.getInt(PREVIEW_SIZE_HEIGHT_PREF, 0);

		frame = new FrameLayout(this);
		// The banner lies under the protractor, whose buttons stay drawn over it.
		AdBanner adBanner = new AdBanner(this);
		adBanner.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// Only a real change of height recomputes and redraws, so repeated layouts at the
				// same height cost nothing; the first layout always counts, since the field starts
				// at 0.
				if(adOffset != v.getHeight())
				{
					adOffset = v.getHeight();
					protractorView.updateData();
					protractorView.invalidate();
				}
			}
		});
		// Pinned to the bottom at its own height, so the protractor above can shrink by exactly
		// that height.
		frame.addView(adBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		protractorView = new ProtractorView(this);
		// Added after the banner, so it draws over the banner and gets touches first.
		frame.addView(protractorView);
		// The frame is passed only to get the right layout params; the chooser is added last, so
		// while shown it lies over everything else.
		modeSelectionView = getLayoutInflater().inflate(R.layout.mode_selection_layout, frame, false);
		modeSelectionView.setVisibility(View.GONE);
		frame.addView(modeSelectionView);
		setContentView(frame);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		protractorView.renewData();
		// The preview is rebuilt on every resume, because onPause destroys it.
		if(mode == 2 || mode == 4)
			startCameraPreview();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// A no-op in modes 1 and 3, where no preview exists.
		stopCameraPreview();
	}

	@Override
	public void onBackPressed()
	{
		// Back opens the rating screen unless the user chose never; the activity finishes either
		// way.
		if(!pref.getBoolean(NEVER_RATING_PREF, false))
			startActivity(new Intent(this, RatingActivity.class));
		finish();
	}

	public void startModeSelection()
	{
		modeSelecting = true;
		modeSelectionView.setVisibility(View.VISIBLE);
		protractorView.invalidate();
	}

	public void stopModeSelection()
	{
		modeSelecting = false;
		modeSelectionView.setVisibility(View.GONE);
		protractorView.invalidate();
	}

	/** The chooser's buttons carry their mode number as their tag. */
	public void onModeClick(View view)
	{
		// The tag must be a numeric string, or parseInt throws.
		mode = Integer.parseInt((String)view.getTag());
		stopModeSelection();
		// Modes 3 and 4 are the sensor modes, and modes 1 and 2 the line modes.
		protractorView.changeMode(mode >= 3 ? "Sensor Mode" : "Line Mode");
		if(mode == 2 || mode == 4)
			startCameraPreview();
		else
		{
			stopCameraPreview();
			protractorView.renewData();
		}
	}

	/** The camera needs its permission first; refused, the preview's own failure path tells. */
	private void startCameraPreview()
	{
		// The request is made at most once per activity instance; after that, the code goes on to
		// build the preview even without the permission. The early return leaves the rest to
		// onRequestPermissionsResult.
		if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !cameraPermissionAsked)
		{
			cameraPermissionAsked = true;
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
			return;
		}
		// Only one preview view exists at a time, so a switch from mode 2 to mode 4 reuses it;
		// index 0 keeps it behind the banner and the protractor.
		if(surfaceView == null)
		{
			surfaceView = new ProtractorSurfaceView(this);
			frame.addView(surfaceView, 0);
		}
		protractorView.cameraColorReset();
	}

	private void stopCameraPreview()
	{
		if(surfaceView != null)
		{
			// The flash is cleared with the camera, since the new preview starts dark.
			surfaceView.destroyCamera();
			frame.removeView(surfaceView);
			surfaceView = null;
			cameraFlashOn = false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The grant arrays are ignored. If the user left the camera modes while the dialog was
		// open, nothing starts, and a second call never asks again.
		if(mode == 2 || mode == 4)
			startCameraPreview();
	}

	public void startMenu()
	{
		openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids are the constants that onOptionsItemSelected compares against.
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings_string);
		menu.add(Menu.NONE, MENU_RECOMMENDED, Menu.NONE, R.string.recommended_string);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == MENU_SETTINGS)
			startActivity(new Intent(this, ONProtractorPreferenceActivity.class));
		else if(item.getItemId() == MENU_RECOMMENDED)
			startActivity(new Intent(this, RecommendedActivity.class));
		// Returns true for every item, including unknown ids.
		return true;
	}

	public void startCameraFlash()
	{
		if(surfaceView == null)
			return;
		// Toggles on cameraFlashOn, whose value must already be kept in step by whoever turns the
		// torch on.
		if(!cameraFlashOn)
			surfaceView.onFlashLight();
		else
			surfaceView.offFlashLight();
		protractorView.invalidate();
	}

	public void recordUsedPreviewSize()
	{
		// commit writes both sizes in one synchronous edit, so an activity started right after
		// this already reads them.
		pref.edit().putInt(PREVIEW_SIZE_WIDTH_PREF, previewSizeWidth).putInt(PREVIEW_SIZE_HEIGHT_PREF, previewSizeHeight).commit();
	}

	public void disableRatingPopupInFuture()
	{
		pref.edit().putBoolean(NEVER_RATING_PREF, true).commit();
	}
}
