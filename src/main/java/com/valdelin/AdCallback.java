/*
 * Four callbacks: ad shown, not shown, closed and clicked.
 */
package com.valdelin;

/**
 * Told what became of an ad that an AdView or MoPubView asked for.
 */
public interface AdCallback {
    void onAdShown();

    void onAdNotShown();

    void onAdClose();

    void onAdClicked();
}
