package com.zaltevik.onprotractor;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Main screen: the protractor full screen, with the mode chooser, the camera preview and the ad
 * banner laid over or under it.
 */
public class ONProtractorActivity extends Activity
{
	public static final String NEVER_RATING_PREF = "NeverRatingPref";
	public int mode = 1;
	public boolean modeSelecting = false;
	public boolean cameraFlashOn = false;
	public int adOffset = 0;
	public int previewSizeWidth = 0;
	public int previewSizeHeight = 0;
	public List<Camera.Size> previewSizeList;
	private FrameLayout frame;
	private ProtractorView protractorView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		frame = new FrameLayout(this);
		protractorView = new ProtractorView(this);
		frame.addView(protractorView);
		setContentView(frame);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		protractorView.renewData();
	}

	public void startModeSelection()
	{
	}

	public void stopModeSelection()
	{
	}

	public void startMenu()
	{
	}

	public void startCameraFlash()
	{
	}

	public void recordUsedPreviewSize()
	{
	}

	public void disableRatingPopupInFuture()
	{
	}
}
