/*
 * Runs the camera modes under Robolectric, with the camera permission granted and three preview
 * sizes offered by default. The shadow parameters of camera 0 are shared, so tests set the offered
 * sizes and read the chosen size and flash mode through cameraParameters. openCameraMode goes
 * through the real mode chooser, then calls surfaceCreated itself. The tests cover the choice of
 * size and its persistence, the permission request coming before any preview, the torch toggle,
 * the failure path with no sizes at all, and the fallback choice when no size has the screen's
 * ratio.
 */
package com.zaltevik.onprotractor;

import static com.zaltevik.onprotractor.ModeTest.chooseMode;
import static com.zaltevik.onprotractor.ProtractorViewTest.child;
import static com.zaltevik.onprotractor.ProtractorViewTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Robolectric's camera; its 320x470 screen has the ratio of the 470x320 and 940x640 previews. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest
{
	ONProtractorActivity activity;

	@Before
	public void start()
	{
		// Granted before setup; the permission test takes it away again to reach the request path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Three pairs: 640x480, 940x640 and 470x320.
		setPreviewSizes(640, 480, 940, 640, 470, 320);
		activity = Robolectric.setupActivity(ONProtractorActivity.class);
	}

	/** The camera's settings, which every open of camera 0 shares. */
	static Camera.Parameters cameraParameters()
	{
		Camera camera = Camera.open();
		camera.release();
		// The camera is released before its parameters are read; as the shared object, the
		// parameters stay readable afterwards.
		return camera.getParameters();
	}

	/** Width and height pairs, or none. */
	static void setPreviewSizes(int... sizes)
	{
		ShadowCamera.ShadowParameters parameters = shadowOf(cameraParameters());
		// Restarts the list, so sizes from an earlier call don't remain; called with no arguments,
		// it leaves the list empty.
		parameters.initSupportedPreviewSizes();
		// Sizes are read in pairs, so an odd count throws on its last value.
		for(int i = 0; i < sizes.length; i += 2)
			parameters.addSupportedPreviewSize(sizes[i], sizes[i + 1]);
	}

	/** Chooses the mode, then lets the preview's surface appear as the system would. */
	static ProtractorSurfaceView openCameraMode(ONProtractorActivity activity, int mode)
	{
		chooseMode(activity, mode);
		ProtractorSurfaceView preview = child(activity, ProtractorSurfaceView.class);
		preview.surfaceCreated(preview.getHolder());
		return preview;
	}

	@Test
	public void cameraModeOpensThePreviewWithTheBestSizeOnceAndForAll()
	{
		openCameraMode(activity, 2);
		Camera.Size size = cameraParameters().getPreviewSize();
		// Of the two offered sizes with the screen's ratio, the smaller one, 470x320, is expected.
		assertEquals(470, size.width);
		assertEquals(320, size.height);

		// A fresh activity reads the size back from preferences in onCreate, which shows that
		// recordUsedPreviewSize ran.
		ONProtractorActivity restarted = Robolectric.setupActivity(ONProtractorActivity.class);
		assertEquals(470, restarted.previewSizeWidth);
		assertEquals(320, restarted.previewSizeHeight);

		chooseMode(activity, 1);
		assertNull(child(activity, ProtractorSurfaceView.class));
	}

	@Test
	public void cameraPermissionIsAskedBeforeThePreview()
	{
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		chooseMode(activity, 4);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// No preview while the request is pending.
		assertNull(child(activity, ProtractorSurfaceView.class));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The answer is delivered by hand; the activity looks only at the current mode.
		activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
		assertNotNull(child(activity, ProtractorSurfaceView.class));
	}

	@Test
	public void flashButtonTogglesTheTorch()
	{
		openCameraMode(activity, 2);
		// The flash button sits the ad banner's 50 px above its place at (54, 329).
		tap(activity, 54, 279);
		assertTrue(activity.cameraFlashOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cameraParameters().getFlashMode());
		tap(activity, 54, 279);
		assertFalse(activity.cameraFlashOn);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cameraParameters().getFlashMode());
	}

	@Test
	public void aPreviewThatFailsShowsTheMessageAndStopsTheRatingPrompt()
	{
		// With no offered sizes, the preview fails; that failure shows the toast and also turns
		// off the rating prompt.
		setPreviewSizes();
		openCameraMode(activity, 2);
		assertEquals(activity.getString(R.string.fail_to_connect_to_camera), ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(ONProtractorActivity.NEVER_RATING_PREF, false));
	}

	@Test
	public void withoutTheScreensRatioTheClosestRatioAboveFourFifthsOfItsPixelsIsPicked()
	{
		ProtractorSurfaceView preview = openCameraMode(activity, 2);
		Camera camera = Camera.open();
		// The screen is 320x470, with a ratio of about 1.47 and 150400 pixels, four fifths of
		// which is 120320. Both 176x144 (25344 pixels) and 400x272 (108800 pixels, ratio 1.47)
		// fall below that. Of 800x480 (ratio 1.67, off by 0.20) and 640x480 (ratio 1.33, off by
		// 0.14), the second is closer.
		activity.previewSizeList = Arrays.asList(camera.new Size(176, 144), camera.new Size(800, 480),
				camera.new Size(400, 272), camera.new Size(640, 480));
		// Reads activity.previewSizeList, which this test has just replaced.
		Camera.Size best = preview.getBestPreviewSize();
		assertEquals(640, best.width);
		assertEquals(480, best.height);
	}
}
