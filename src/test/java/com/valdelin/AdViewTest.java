/*
 * Drives AdView end to end through ValdeLinSDK and TapSettings, whose setAnswer fixes the reply to
 * an ad request of a given type. show() attaches the view to a started, visible activity and idles
 * the looper, so the request, reply and rendering are done before the test asserts. The shared
 * RecordingCallback gives the order of callbacks as one string. The cases cover a plain banner, a
 * type 7 banner held in a MoPubView, no ad or a failed request, a banner without height, and timed
 * refresh gated by screen state and window visibility.
 */
package com.valdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty record.
     */
    private RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        // Both statics are reset before the activity is built, so a reply or setting from another
        // test does not reach this one.
        ValdeLinSDK.reset();
        TapSettings.reset();
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
    }

    /**
     * The ad description goes in as a JSON string under "banner" and the click target under
     * "adUrl". The tests vary only the JSON.
     */
    static Bundle banner(String json) {
        Bundle answer = new Bundle();
        answer.putString("banner", json);
        answer.putString("adUrl", "https://ads.example/click");
        return answer;
    }

    /**
     * Sets the callback before the view joins the window, so onAdShown from the first attach is
     * recorded.
     */
    private AdView show(String placement) {
        AdView adView = new AdView(activity, placement);
        adView.setAdCallback(callback);
        activity.setContentView(adView);
        controller.start().resume().visible();
        // What the window manager does when the screen shows the window; Robolectric leaves it out.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ShadowLooper.idleMainLooper();
        return adView;
    }

    /**
     * Expects the view's only child to be a BannerAdView whose first child is the TextView. Any
     * other child makes the casts throw ClassCastException.
     */
    private static String bannerText(AdView adView) {
        return ((TextView) ((BannerAdView) adView.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void showsABannerForThePlacement() throws Exception {
        ValdeLinSDK.setAnswer("Banner", banner("{\"height\":50,\"width\":320,\"type\":1,\"text\":\"Charge up\"}"));
        AdView adView = show("Home");

        assertEquals("Banner", ValdeLinSDK.getLastAdType());
        // The placement reaches the request in lower case: "Home" is sent as "home".
        assertEquals("home", ValdeLinSDK.getLastData().getString("placement"));
        assertEquals(1, adView.getChildCount());
        assertEquals("Charge up", bannerText(adView));
        assertEquals("shown ", callback.calls.toString());

        // Clicking the banner starts a view intent for the reply's adUrl and appends "clicked"
        // after "shown".
        adView.getChildAt(0).performClick();
        Intent click = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://ads.example/click", click.getDataString());
        assertEquals("shown clicked ", callback.calls.toString());

        // A second release must not throw.
        adView.release();
        adView.release();
    }

    @Test
    public void typeSevenShowsALoadedMoPubView() {
        ValdeLinSDK.setAnswer("Banner", banner("{\"height\":50,\"width\":320,\"type\":7,\"text\":\"Rich\"}"));
        AdView adView = show("Home");

        // Type 7 puts a MoPubView where a BannerAdView would go. Its ad view is already loaded,
        // and its width comes from the JSON's 320.
        MoPubView moPubView = (MoPubView) adView.getChildAt(0);
        assertTrue(moPubView.mAdView.isLoaded());
        assertEquals(320, moPubView.getAdWidth());
        assertEquals("Rich", ((TextView) moPubView.getChildAt(0)).getText().toString());
    }

    @Test
    public void noAdTellsTheCallback() {
        // No answer is set after reset, so the first request ends in notShown and adds no child.
        AdView adView = show("Home");
        assertEquals("notShown ", callback.calls.toString());

        // A banner of type 2 is not shown either and adds a second notShown.
        ValdeLinSDK.setAnswer("Banner", banner("{\"height\":50,\"width\":320,\"type\":2}"));
        adView.loadNextAd();
        ShadowLooper.idleMainLooper();
        assertEquals("notShown notShown ", callback.calls.toString());

        // A failed request also reports notShown and leaves the view without children.
        ValdeLinSDK.setAnswer("Banner", new Exception("no network"));
        adView.loadNextAd();
        ShadowLooper.idleMainLooper();
        assertEquals("notShown notShown notShown ", callback.calls.toString());
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void aBannerWithoutHeightIsDropped() {
        // A JSON without height adds no child and calls no callback at all, not even notShown.
        ValdeLinSDK.setAnswer("Banner", banner("{\"width\":320,\"type\":1}"));
        AdView adView = show("Home");
        assertEquals(0, adView.getChildCount());
        assertEquals("", callback.calls.toString());
    }

    @Test
    public void refreshReloadsAndScreenStatePausesAndResumesWhileVisible() throws Exception {
        // With refresh 1, the reload falls within the 1.5 s real-time sleeps below. Changing the
        // answer in between shows which reply each reload fetched.
        ValdeLinSDK.setAnswer("Banner", banner("{\"height\":50,\"width\":320,\"type\":1,\"refresh\":1,\"text\":\"First\"}"));
        AdView adView = show("Home");
        ValdeLinSDK.setAnswer("Banner", banner("{\"height\":50,\"width\":320,\"type\":1,\"refresh\":1,\"text\":\"Second\"}"));
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("Second", bannerText(adView));

        // After SCREEN_OFF the timed reload stops, so the "Third" answer is not fetched.
        activity.sendBroadcast(new Intent("android.intent.action.SCREEN_OFF"));
        ShadowLooper.idleMainLooper();
        ValdeLinSDK.setAnswer("Banner", banner("{\"height\":50,\"width\":320,\"type\":1,\"refresh\":1,\"text\":\"Third\"}"));
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("Second", bannerText(adView));

        // While the window is GONE, USER_PRESENT does not restart the reloads.
        adView.onWindowVisibilityChanged(View.GONE);
        activity.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        ShadowLooper.idleMainLooper();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("Second", bannerText(adView));

        // With the window visible again, USER_PRESENT restarts the reloads even though pause() was
        // called just before, so "Third" appears.
        adView.onWindowVisibilityChanged(View.VISIBLE);
        adView.pause();
        activity.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        ShadowLooper.idleMainLooper();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("Third", bannerText(adView));
        adView.release();
    }
}
