/*
 * Checks the screens that hang off the options menu: the menu opened from the protractor's menu
 * button, the settings screen with its angle unit summary and its effect on the protractor, the
 * privacy policy link, and the recommended apps screen's store links. button finds a Button by its
 * exact label, and RatingTest uses it too.
 */
package com.zaltevik.onprotractor;

import static com.zaltevik.onprotractor.ProtractorViewTest.shownTexts;
import static com.zaltevik.onprotractor.ProtractorViewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * shownTexts reads the drawn-text history of Robolectric's shadow canvas, which the legacy
 * graphics mode records.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MenuTest
{
	@Test
	public void menuButtonOpensTheMenuOfSettingsAndRecommendedApps()
	{
		ONProtractorActivity activity = Robolectric.setupActivity(ONProtractorActivity.class);
		// No menu exists before the tap, so the menu read below comes from it.
		assertNull(shadowOf(activity).getOptionsMenu());
		tap(activity, 273, 423);
		// Runs the main looper's pending work so the menu has opened before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(activity.getString(R.string.settings_string), menu.getItem(0).getTitle().toString());
		// getNextStartedActivity consumes the intent it returns, so the next check sees only the
		// second click's intent.
		shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId());
		assertEquals(ONProtractorPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(menu.getItem(1).getItemId());
		assertEquals(RecommendedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosingRadiansShowsAsSummaryAndOnTheProtractor()
	{
		// The main screen is running before the unit changes, so the pause and resume below must
		// pick the change up.
		ActivityController<ONProtractorActivity> main = Robolectric.buildActivity(ONProtractorActivity.class).setup();
		ONProtractorPreferenceActivity settings = Robolectric.setupActivity(ONProtractorPreferenceActivity.class);
		ListPreference unit = (ListPreference)settings.getPreferenceScreen().findPreference("AngleUnitPref");
		assertEquals(settings.getString(R.string.degree_string), unit.getSummary());
		unit.setValue("rad");
		assertEquals(settings.getString(R.string.radian_string), unit.getSummary());
		// onResume calls renewData, which shows the protractor's starting 120 degrees as 2.09
		// radians (120 × π / 180 ≈ 2.094).
		main.pause().resume();
		assertTrue(shownTexts(main.get()).contains("2.09rad"));
	}

	@Test
	public void privacyPolicyOpensItsPage()
	{
		ONProtractorPreferenceActivity settings = Robolectric.setupActivity(ONProtractorPreferenceActivity.class);
		Preference privacy = settings.getPreferenceScreen().findPreference("PrivacyPolicyPref");
		// The click listener is called directly instead of clicking the preference row.
		privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https", page.getData().getScheme());
	}

	/** The button labelled with the given text on the activity's screen. */
	static Button button(Activity activity, String text)
	{
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText also matches case-insensitive substrings, so the loop keeps only a
		// Button whose label is exactly the text.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for(View view : found)
			if(view instanceof Button && ((Button)view).getText().toString().equals(text))
				return (Button)view;
		// Callers call straight into the result, so a missing label fails there.
		return null;
	}

	@Test
	public void recommendedAppOpensItsStorePageOrSaysTheStoreIsMissing()
	{
		RecommendedActivity recommended = Robolectric.setupActivity(RecommendedActivity.class);
		button(recommended, "ON Ruler").performClick();
		assertEquals("market://details?id=com.zaltevik.onruler", shadowOf(recommended).getNextStartedActivity().getDataString());
		// From here on, an intent that no activity resolves fails, so the second app's button
		// reaches the toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button(recommended, "ON Level").performClick();
		assertEquals(recommended.getString(R.string.launch_market_fail_string), ShadowToast.getTextOfLatestToast());
	}
}
