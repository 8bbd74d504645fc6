/*
 * A timer task that asks its AdView for the next ad.
 */
package com.valdelin;

import java.util.TimerTask;

/**
 * Scheduled by AdView's reload timer; loads the view's next ad when it fires.
 */
class ReloadTask extends TimerTask {
    private final AdView mAdView;

    ReloadTask(AdView adView) {
        mAdView = adView;
    }

    @Override
    public void run() {
        // Runs on the Timer's own thread, not the main thread.
        mAdView.loadNextAd();
    }
}
