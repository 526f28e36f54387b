/*
 * Drives the mode chooser and sensor mode with a shadow accelerometer. chooseMode taps the
 * protractor's mode button, then clicks the chooser button whose tag is the mode number;
 * CameraTest opens its modes the same way. tiltTo sends one reading to every registered listener.
 * The sensor test covers converting a reading to an angle, the lock, the line angle coming back on
 * leaving sensor mode, and radians.
 */
package com.zaltevik.onprotractor;

import static com.zaltevik.onprotractor.ProtractorViewTest.shownTexts;
import static com.zaltevik.onprotractor.ProtractorViewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ModeTest
{
	ONProtractorActivity activity;
	ShadowSensorManager sensors;
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void start()
	{
		activity = Robolectric.setupActivity(ONProtractorActivity.class);
		sensors = shadowOf((SensorManager)activity.getSystemService(Context.SENSOR_SERVICE));
		// Added after setup; each test picks sensor mode later, through the chooser.
		sensors.addSensor(accelerometer);
	}

	/** Opens the chooser with the mode button and picks a mode from it. */
	static void chooseMode(ONProtractorActivity activity, int mode)
	{
		// The mode button's position on the default 320x470 screen.
		tap(activity, 179, 423);
		// The tag is a string, matching the parseInt in onModeClick.
		activity.getWindow().getDecorView().findViewWithTag(String.valueOf(mode)).performClick();
	}

	void tiltTo(float x, float y, float z)
	{
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1).setValues(new float[]{x, y, z}).build());
	}

	@Test
	public void modeButtonOpensAndClosesTheChooser()
	{
		View lineButton = activity.getWindow().getDecorView().findViewWithTag("1");
		// The chooser starts out GONE, so its buttons are not shown.
		assertFalse(lineButton.isShown());
		tap(activity, 179, 423);
		assertTrue(activity.modeSelecting);
		assertTrue(lineButton.isShown());
		tap(activity, 179, 423);
		assertFalse(activity.modeSelecting);
		assertFalse(lineButton.isShown());
	}

	@Test
	public void sensorModeTurnsWithTheAccelerometerUntilLockedOrLeft()
	{
		chooseMode(activity, 3);
		assertEquals(3, activity.mode);
		assertFalse(activity.modeSelecting);
		// Equal x and y give 45 degrees; with z at 0, verticality reads 90.
		tiltTo(7f, 7f, 0f);
		List<String> texts = shownTexts(activity);
		assertTrue(texts.toString(), texts.contains("45°"));
		assertTrue(texts.contains(activity.getString(R.string.verticality_string) + "90°"));

		// The lock button: while locked, a new reading leaves 45 on screen; unlocked, the same
		// reading of 0, 9.8, 0 gives 90.
		tap(activity, 273, 329);
		tiltTo(0f, 9.8f, 0f);
		assertTrue(shownTexts(activity).contains("45°"));
		tap(activity, 273, 329);
		tiltTo(0f, 9.8f, 0f);
		assertTrue(shownTexts(activity).contains("90°"));

		// In line mode, readings are ignored and the lines' own 120 degrees come back.
		chooseMode(activity, 1);
		tiltTo(7f, 7f, 0f);
		assertTrue(shownTexts(activity).contains("120°"));
		assertFalse(shownTexts(activity).contains("45°"));

		// No resume follows; the radian display appears once sensor mode is chosen again, with 45
		// degrees as π/4 ≈ 0.79.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("AngleUnitPref", "rad").commit();
		chooseMode(activity, 3);
		tiltTo(7f, 7f, 0f);
		assertTrue(shownTexts(activity).contains("0.79rad"));
	}
}
