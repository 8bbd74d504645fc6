/*
 * Tests the rating prompt that SimpleRating shows. Its negative button is the one that rates: it
 * stores RATED in the APP_PREFS preferences, opens the market page for the app, shows the
 * my_rate_toast text and closes the prompt, after which show() opens no new dialog. The positive
 * button only closes the prompt, without storing anything or starting an activity.
 */
package com.valtetor.battery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtetor.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimpleRatingTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows the prompt from a new SimpleRating and checks that it is the latest alert dialog,
     * showing and titled with my_rate.
     */
    private AlertDialog showPrompt() {
        new SimpleRating(activity).show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.my_rate), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void ratingStoresRatedOpensTheStoreAndIsNotAskedAgain() {
        AlertDialog dialog = showPrompt();
        // The negative button rates. Idling the looper lets the dismissal and the started intent
        // settle before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSharedPreferences("APP_PREFS", 0).getBoolean("RATED", false));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.valtetor.battery", market.getDataString());
        assertEquals(activity.getString(R.string.my_rate_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // With RATED stored, show() builds no dialog, so the latest alert is still the first one.
        new SimpleRating(activity).show();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theOtherButtonOnlyCloses() {
        AlertDialog dialog = showPrompt();
        // The positive button closes the prompt without storing RATED or starting any activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("APP_PREFS", 0).getBoolean("RATED", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
