/*
 * Checks the rules for showing CheckReviewHelper's prompt. Each test edits the default
 * SharedPreferences keys countLaunching and lastDialogShowingTime and treats each call of
 * checkReview as one launch. launch reports whether that call showed a new dialog, and click
 * presses a button on the latest alert dialog. The rules covered are that the seventh launch shows
 * the prompt, Yes stops it, Later puts it off by seven launches, No ends the launch-count rule
 * while the five-day rule stays, and the prompt returns five days after it was last shown.
 */
package com.syradex.travoved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private Activity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** One launch's check; true when it showed the prompt. */
    private boolean launch() {
        int shown = ShadowDialog.getShownDialogs().size();
        new CheckReviewHelper(activity).checkReview();
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    private static void click(int buttonId) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(buttonId).performClick();
    }

    private void lastShownDaysAgo(int days) {
        // Moves the last-shown time back by whole days; for example, 5 days is 432000000 ms.
        preferences.edit().putLong("lastDialogShowingTime",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).apply();
    }

    @Test
    public void seventhLaunchOfTheAppShowsThePrompt() {
        for (int launch = 1; launch <= 7; launch++) {
            int shown = ShadowDialog.getShownDialogs().size();
            // Each build runs MainActivity.onCreate with no saved state, which calls checkReview
            // once.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals("launch " + launch, launch == 7, ShadowDialog.getShownDialogs().size() > shown);
        }
    }

    @Test
    public void yesOpensTheStoreAndStopsThePromptForGood() {
        // A count of 6 makes the next checkReview the seventh launch.
        preferences.edit().putInt("countLaunching", 6).apply();
        assertTrue(launch());
        click(R.id.btnDialogReviewsYes);
        assertEquals("https://play.google.com/store/apps/details?id=example.travoved",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Six days would satisfy the five-day rule, so the false result shows that Yes turned that
        // rule off as well.
        lastShownDaysAgo(6);
        assertFalse(launch());
    }

    @Test
    public void laterPutsThePromptOffBySevenLaunches() {
        preferences.edit().putInt("countLaunching", 6).apply();
        assertTrue(launch());
        click(R.id.btnDialogReviewsLater);
        // Launches 8 to 13 stay silent, and the fourteenth, seven after the seventh, shows the
        // prompt again.
        for (int launch = 8; launch <= 13; launch++) {
            assertFalse("launch " + launch, launch());
        }
        assertTrue(launch());
    }

    @Test
    public void noEndsTheLaunchCountRuleAndLeavesTheDayRule() {
        preferences.edit().putInt("countLaunching", 6).apply();
        assertTrue(launch());
        click(R.id.btnDialogReviewsNo);
        assertFalse(launch());
        lastShownDaysAgo(5);
        assertTrue(launch());
    }

    @Test
    public void promptComesBackFiveDaysAfterItWasLastShown() {
        preferences.edit().putInt("countLaunching", 1).apply();
        // A count of 1 keeps the launch rule from firing, so only the days decide: four days gives
        // no prompt and five days gives one.
        lastShownDaysAgo(4);
        assertFalse(launch());
        lastShownDaysAgo(5);
        assertTrue(launch());
    }
}
