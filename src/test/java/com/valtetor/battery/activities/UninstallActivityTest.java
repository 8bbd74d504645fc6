/*
 * Tests UninstallActivity, which lists the installed non-system apps sorted by label. Its action
 * starts an ACTION_DELETE for the first ticked package, and each later resume starts the next
 * ticked one. Once none are left, a resume rebuilds the list from the package manager. With no
 * user app installed, the screen finishes with a toast.
 */
package com.valtetor.battery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.tellerel.applications.ApplicationExtraFeature;
import com.valtetor.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {

    /**
     * Joins the adapter's labels with single spaces, for example "Alpha Mid Zeta". An empty list
     * gives "".
     */
    private static String labels(ListView list) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            result.append(((ApplicationExtraFeature) list.getAdapter().getItem(i)).getLabel()).append(' ');
        return result.toString().trim();
    }

    @Test
    public void uninstallsTheTickedAppsOneByOneAndRefreshesTheList() {
        Context context = RuntimeEnvironment.getApplication();
        Apps.install(context, "com.example.zeta", "Zeta", false);
        Apps.install(context, "com.example.alpha", "Alpha", false);
        Apps.install(context, "com.example.mid", "Mid", false);
        Apps.install(context, "com.android.sys", "System", true);

        ActivityController<UninstallActivity> controller = Robolectric.buildActivity(UninstallActivity.class).setup();
        UninstallActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The system app is left out and the other three appear in label order.
        assertEquals("Alpha Mid Zeta", labels(list));

        // Rows 0 and 2 are Alpha and Zeta. The action starts the uninstall for the first of them,
        // Alpha.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        activity.findViewById(R.id.action).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.alpha", delete.getDataString());

        // Coming back from the uninstaller moves on to the next ticked app, Zeta.
        controller.pause().resume();
        assertEquals("package:com.example.zeta", shadowOf(activity).getNextStartedActivity().getDataString());

        // The user removed Alpha meanwhile and installed Beta; with nothing left ticked the list is refreshed.
        shadowOf(context.getPackageManager()).deletePackage("com.example.alpha");
        Apps.install(context, "com.example.beta", "Beta", false);
        controller.pause().resume();
        // Nothing ticked is left, so this resume starts nothing and reloads the list: Alpha is
        // gone and Beta is added in label order.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Beta Mid Zeta", labels(list));

        // The home menu item closes the screen.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSingleInstalledAppIsListedAndNoneEndsTheScreenWithAToast() {
        Context context = RuntimeEnvironment.getApplication();
        Apps.install(context, "com.example.solo", "Solo", false);
        UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Solo", labels((ListView) activity.findViewById(R.id.list)));

        // With its only user app deleted, a new screen finishes during setup and shows the toast.
        shadowOf(context.getPackageManager()).deletePackage("com.example.solo");
        assertTrue(Robolectric.buildActivity(UninstallActivity.class).setup().get().isFinishing());
        assertEquals("No Apps Found", ShadowToast.getTextOfLatestToast());
    }
}
