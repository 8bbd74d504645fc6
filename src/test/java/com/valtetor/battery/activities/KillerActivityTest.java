/*
 * Tests KillerActivity on a device set up through Apps with five installed packages, one of them a
 * system app, and six running processes. Of these, only Zeta, Alpha and Mid are running user apps
 * other than this app. The activity lists exactly those, sorted by label, and ticks a row when it
 * is clicked. Its action kills the ticked apps' processes by pid and removes those rows. It
 * finishes with a toast when no user app runs, and its action bar shares the app's store link.
 */
package com.valtetor.battery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tellerel.applications.ApplicationExtraFeature;
import com.valtetor.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KillerActivityTest {

    @Before
    public void setUp() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Apps.install(context, "com.example.zeta", "Zeta", false);
        Apps.install(context, "com.example.alpha", "Alpha", false);
        Apps.install(context, "com.example.mid", "Mid", false);
        Apps.install(context, "com.android.sys", "System", true);
        Apps.install(context, "com.example.idle", "Idle", false);
        // Idle is installed but not running and sys is a system app. This app's own process and
        // com.other.unknown, which is never installed, run as well. None of these may be listed,
        // which leaves three rows.
        Apps.run(context, "com.example.zeta", 101, "com.example.alpha", 102, "com.example.mid", 103,
                "com.android.sys", 104, context.getPackageName(), 105, "com.other.unknown", 106);
    }

    /**
     * The adapter's items are ApplicationExtraFeature objects, and the label is the one shown in
     * the row.
     */
    private static String label(ListView list, int position) {
        return ((ApplicationExtraFeature) list.getAdapter().getItem(position)).getLabel();
    }

    @Test
    public void listsRunningUserAppsSortedAndKillsTheTickedOnes() throws Exception {
        ActivityController<KillerActivity> controller = Robolectric.buildActivity(KillerActivity.class).setup();
        KillerActivity activity = controller.get();

        TextView title = (TextView) activity.getSupportActionBar().getCustomView();
        assertEquals(activity.getString(R.string.kill_header), title.getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alpha", label(list, 0));
        assertEquals("Mid", label(list, 1));
        assertEquals("Zeta", label(list, 2));

        // Row views follow the sorted order, so child 2 is Zeta. A package installed this way
        // shows a size of 0KB.
        android.view.View row = list.getChildAt(2);
        assertEquals("Zeta", ((TextView) row.findViewById(R.id.application_name)).getText().toString());
        assertEquals("0KB", ((TextView) row.findViewById(R.id.application_size)).getText().toString());
        // Clicking a row toggles its checkbox, which ticks Zeta and then Alpha.
        shadowOf(list).performItemClick(2);
        assertTrue(((CheckBox) row.findViewById(R.id.application_check)).isChecked());
        shadowOf(list).performItemClick(0);

        // Kills the ticked processes, Zeta (101) and Alpha (102), leaves Mid (103) alive and
        // refreshes the list to Mid alone.
        activity.findViewById(R.id.action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mid", label(list, 0));
        assertTrue(ShadowProcess.wasKilled(101));
        assertTrue(ShadowProcess.wasKilled(102));
        assertFalse(ShadowProcess.wasKilled(103));

        // A later resume rebuilds the list rather than adding to it.
        controller.pause().resume();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aSingleRunningAppIsListedAndNoneEndsTheScreenWithAToast() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Only Zeta and the system process run, and one running user app is still enough to keep
        // the screen open.
        Apps.run(context, "com.example.zeta", 101, "com.android.sys", 104);
        KillerActivity activity = Robolectric.buildActivity(KillerActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Zeta", label((ListView) activity.findViewById(R.id.list), 0));

        // With only the system app running, setup finishes the activity and shows a toast.
        Apps.run(context, "com.android.sys", 104);
        assertTrue(Robolectric.buildActivity(KillerActivity.class).setup().get().isFinishing());
        assertEquals("No Running Apps Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionWithNothingTickedOnlyToasts() {
        KillerActivity activity = Robolectric.buildActivity(KillerActivity.class).setup().get();
        // With nothing ticked, the action only shows a toast and the three rows stay.
        activity.findViewById(R.id.action).performClick();
        assertEquals("Select an App to Kill", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void shareItemSharesTheStoreLinkAndHomeFinishes() throws Exception {
        KillerActivity activity = Robolectric.buildActivity(KillerActivity.class).setup().get();
        // The share provider holds an ACTION_SEND whose text contains the Play Store link for
        // com.valtetor.battery.
        Intent share = Apps.sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.valtetor.battery"));

        // The home menu item closes the screen.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
