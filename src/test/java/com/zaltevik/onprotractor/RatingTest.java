/*
 * Checks the rating prompt that Back opens on the main screen, and what each of its answers does
 * to the never-again preference and to the intents started. Preferences last across activities
 * within one test, so each leaveWithBack call reflects the answers given before it. answer and
 * neverAgain read the same default preferences that the main screen checks.
 */
package com.zaltevik.onprotractor;

import static com.zaltevik.onprotractor.MenuTest.button;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest
{
	/** Starts the main screen, leaves it with Back, and gives what that started, or null. */
	static Intent leaveWithBack()
	{
		ONProtractorActivity activity = Robolectric.setupActivity(ONProtractorActivity.class);
		// Down and up are both sent, so the key dispatch reaches onBackPressed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Null when Back started nothing, which is the case once never-again is set.
		return shadowOf(activity).getNextStartedActivity();
	}

	static RatingActivity answer(String word)
	{
		RatingActivity rating = Robolectric.setupActivity(RatingActivity.class);
		button(rating, word).performClick();
		return rating;
	}

	static boolean neverAgain()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(ONProtractorActivity.NEVER_RATING_PREF, false);
	}

	@Test
	public void backAsksForARatingUntilNeverIsChosen()
	{
		assertEquals(RatingActivity.class.getName(), leaveWithBack().getComponent().getClassName());
		// Later leaves the preference false, so the prompt comes back.
		answer("Later");
		assertEquals(RatingActivity.class.getName(), leaveWithBack().getComponent().getClassName());
		answer("Never");
		assertNull(leaveWithBack());
	}

	@Test
	public void rateItOpensTheStorePageAndStopsThePrompt()
	{
		RatingActivity rating = answer("Rate it");
		// Rate it opens the app's store page and turns the prompt off.
		assertEquals("market://details?id=com.zaltevik.onprotractor", shadowOf(rating).getNextStartedActivity().getDataString());
		assertTrue(neverAgain());
	}

	@Test
	public void rateItOrEmailWithoutAnAppSaysSoAndAsksAgainLater()
	{
		// Unresolvable intents now fail; a failed answer leaves the preference false, so the
		// prompt is shown again later.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		answer("Rate it");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.launch_market_fail_string), ShadowToast.getTextOfLatestToast());
		assertFalse(neverAgain());
		// The email answer finishes the rating screen even when no mail app is found.
		assertTrue(answer("Email us").isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.launch_email_fail_string), ShadowToast.getTextOfLatestToast());
		assertFalse(neverAgain());
	}

	@Test
	public void emailUsWritesToTheFeedbackAddress()
	{
		RatingActivity rating = answer("Email us");
		Intent email = shadowOf(rating).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The mail goes out as ACTION_SEND with one recipient, and a successful send also turns
		// the prompt off.
		assertArrayEquals(new String[]{"feedback@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(neverAgain());
	}
}
