/*
 * Checks that WaitProgressDialog, once its receiver is registered, follows the show, message and
 * hide broadcasts sent to this package. The first show opens a ProgressDialog with a default text,
 * and a message broadcast or a show that carries text relabels it. Hides are counted against
 * shows, so the dialog closes only when the two balance. After unregistering, broadcasts open
 * nothing.
 */
package com.tellerel.base.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WaitProgressDialogTest {

    private Activity activity;

    /**
     * Limits the broadcast to this app's package and adds the text only when one is given. It then
     * drains the main looper so the receiver has run before the caller asserts.
     */
    private void send(String action, String message) {
        Intent intent = new Intent(action);
        intent.setPackage(activity.getPackageName());
        if (message != null)
            intent.putExtra(Wait.INTENT_EXTRA_MESSAGE, message);
        activity.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void broadcastsShowRelabelAndHideTheCountedDialog() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaitProgressDialog wait = new WaitProgressDialog(activity);
        wait.registerWaitReceiver();

        send(Wait.SHOW_WAIT_INTENT, null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please wait…", shadowOf(dialog).getMessage().toString());

        send(Wait.MESSAGE_WAIT_INTENT, "Cleaning...");
        assertEquals("Cleaning...", shadowOf(dialog).getMessage().toString());

        send(Wait.SHOW_WAIT_INTENT, "Second");
        assertEquals("Second", shadowOf(dialog).getMessage().toString());
        // Two shows are outstanding at this point, so the first hide leaves the dialog up and only
        // the second closes it.
        send(Wait.HIDE_WAIT_INTENT, null);
        assertTrue(dialog.isShowing());
        send(Wait.HIDE_WAIT_INTENT, null);
        assertFalse(dialog.isShowing());

        wait.unregisterWaitReceiver();
        send(Wait.SHOW_WAIT_INTENT, null);
        // The latest dialog is still the first one, so the unregistered receiver opened nothing
        // new.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
