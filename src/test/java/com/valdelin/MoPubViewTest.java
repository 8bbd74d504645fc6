/*
 * Checks that MoPubView, once an MraidAdView is built over it for a banner, passes loading and the
 * size, click-URL and response queries on to that ad view. It turns overlay, click, close and
 * load-failure events into AdCallback calls and counts clicks. destroy may be called twice and
 * leaves every query at null, 0 or false.
 */
package com.valdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoPubViewTest {

    @Test
    public void forwardsToItsAdViewAndMapsEventsToTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd banner = new BannerAd();
        banner.setBannerWidth(320);
        banner.setBannerHeight(50);
        banner.setClickUrl("https://ads.example/click");
        MoPubView view = new MoPubView(activity);
        // The MraidAdView is not stored here. The test reaches it only as view.mAdView, so its
        // constructor has to attach it to the view.
        new MraidAdView(activity, view, banner);
        RecordingCallback callback = new RecordingCallback();
        view.setAdCallback(callback);

        view.setAdUnitId("unit");
        view.setKeywords("battery");
        view.loadAd();
        assertTrue(view.mAdView.isLoaded());
        assertEquals("battery", view.getKeywords());
        assertEquals(50, view.getAdHeight());
        assertEquals("https://ads.example/click", view.getClickthroughUrl());
        assertTrue(view.getResponseString().contains("https://ads.example/click"));
        assertTrue(view.getAutorefreshEnabled());

        view.adPresentedOverlay();
        view.registerClick();
        view.adClosed();
        view.customEventDidFailToLoadAd();
        // Each event gives one callback, in order: adPresentedOverlay gives shown, registerClick
        // gives clicked, adClosed gives close, and customEventDidFailToLoadAd gives notShown.
        assertEquals("shown clicked close notShown ", callback.calls.toString());
        // registerClick also adds one to the ad view's click count.
        assertEquals(1, view.mAdView.getClicks());

        view.destroy();
        view.destroy();
        // After destroy, keywords and response are null, width is 0 and autorefresh is off.
        assertNull(view.getKeywords());
        assertNull(view.getResponseString());
        assertEquals(0, view.getAdWidth());
        assertFalse(view.getAutorefreshEnabled());
    }
}
