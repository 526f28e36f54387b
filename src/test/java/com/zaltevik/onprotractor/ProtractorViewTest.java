package com.zaltevik.onprotractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ads.AdBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/** The main screen on Robolectric's default 320x470 display: pivot (160, 29), buttons 94 px. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProtractorViewTest
{
	static final int PX = 160, PY = 29;
	ONProtractorActivity activity;

	@Before
	public void start()
	{
		activity = Robolectric.setupActivity(ONProtractorActivity.class);
	}

	/** Sends one touch to the window, as a finger would. */
	static void touch(ONProtractorActivity activity, int action, double x, double y)
	{
		// Dispatching through the decor view lets the chooser, the protractor and the banner get
		// the touch in their screen order.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float)x, (float)y, 0));
	}

	/** A press on a button: down and up at one point. */
	static void tap(ONProtractorActivity activity, int x, int y)
	{
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** The main screen's view of the given type, or null. */
	static <T extends View> T child(ONProtractorActivity activity, Class<T> type)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The frame is the content's only child; the surface, when present, is at index 0.
		ViewGroup frame = (ViewGroup)content.getChildAt(0);
		for(int i = 0; i < frame.getChildCount(); i++)
			if(type.isInstance(frame.getChildAt(i)))
				return type.cast(frame.getChildAt(i));
		return null;
	}

	/** Every text that the protractor draws now. */
	static List<String> shownTexts(ONProtractorActivity activity)
	{
		Canvas canvas = new Canvas();
		child(activity, ProtractorView.class).draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for(int i = 0; i < shadow.getTextHistoryCount(); i++)
			texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	@Test
	public void launchShowsTheProtractorWithItsResult()
	{
		View protractor = child(activity, ProtractorView.class);
		assertTrue(protractor.isShown());
		assertTrue(shownTexts(activity).contains("120°"));
	}

	@Test
	public void draggingTheLeftLineChangesTheAngleAndTheLinesNeverCross()
	{
		// The left line lies at 0 degrees, along the top edge left of the pivot.
		touch(activity, MotionEvent.ACTION_DOWN, PX - 100, PY);
		// From (60, 29) to (60, 129) the left line turns 45 degrees down, so the angle to the
		// right line at 120 is 75.
		touch(activity, MotionEvent.ACTION_MOVE, PX - 100, PY + 100);
		assertTrue(shownTexts(activity).contains("75°"));
		// Past the right line at 120: the left line stops on it and the drag moves the right line.
		touch(activity, MotionEvent.ACTION_MOVE, PX + 100, PY + 10);
		assertTrue(shownTexts(activity).contains("0°"));
		// At (260, 129) the right line sits at 135 degrees, 15 past the left line stopped at 120.
		touch(activity, MotionEvent.ACTION_MOVE, PX + 100, PY + 100);
		touch(activity, MotionEvent.ACTION_UP, PX + 100, PY + 100);
		assertTrue(shownTexts(activity).contains("15°"));
	}

	@Test
	public void lockFreezesTheLines()
	{
		// This is the lock button at (273, 329); a second tap unlocks.
		tap(activity, 273, 329);
		assertTrue(shownTexts(activity).contains(activity.getString(R.string.locked_string)));
		touch(activity, MotionEvent.ACTION_DOWN, PX - 100, PY);
		touch(activity, MotionEvent.ACTION_MOVE, PX - 100, PY + 100);
		assertTrue(shownTexts(activity).contains("120°"));
		tap(activity, 273, 329);
		assertFalse(shownTexts(activity).contains(activity.getString(R.string.locked_string)));
	}

	@Test
	public void adBannerKeepsTheProtractorAboveIt()
	{
		assertEquals(child(activity, AdBanner.class).getHeight(), activity.adOffset);
		// The 50dp banner at density 1 is 50 px.
		assertEquals(50, activity.adOffset);
		Canvas canvas = new Canvas();
		child(activity, ProtractorView.class).draw(canvas);
		// The radius of 158 that fits the screen loses 1.1 times the banner's height.
		assertEquals(2 * (158 - 55), shadowOf(canvas).getDrawnArc(0).oval.width(), 0.5);
	}
}
