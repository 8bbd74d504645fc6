/*
 * Stand-in for the ad SDK's MRAID renderer, which is not rebuilt here. It becomes its MoPubView's
 * ad view and keeps plain state for every member the MoPubView calls: loading shows the banner's
 * text in the MoPubView and reports adLoaded, a failure reports adFailed.
 */
package com.valdelin;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

class MraidAdView {

    private final Context mContext;
    private final MoPubView mMoPubView;
    private final BannerAd mBannerAd;

    private String mAdUnitId;
    private String mKeywords;
    private Location mLocation;
    private String mClickthroughUrl;
    private String mResponseString;
    private boolean mAutorefreshEnabled = true;
    private boolean mLoaded;
    private int mClicks;

    MraidAdView(Context context, MoPubView moPubView, BannerAd bannerAd) {
        mContext = context;
        mMoPubView = moPubView;
        mBannerAd = bannerAd;
        mClickthroughUrl = bannerAd.getClickUrl();
        moPubView.mAdView = this;
    }

    String getAdUnitId() {
        return mAdUnitId;
    }

    void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    String getKeywords() {
        return mKeywords;
    }

    void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    Location getLocation() {
        return mLocation;
    }

    void setLocation(Location location) {
        mLocation = location;
    }

    String getClickthroughUrl() {
        return mClickthroughUrl;
    }

    void setClickthroughUrl(String clickthroughUrl) {
        mClickthroughUrl = clickthroughUrl;
    }

    int getAdWidth() {
        return mBannerAd.getBannerWidth();
    }

    int getAdHeight() {
        return mBannerAd.getBannerHeight();
    }

    String getResponseString() {
        return mResponseString;
    }

    boolean getAutorefreshEnabled() {
        return mAutorefreshEnabled;
    }

    void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    boolean isLoaded() {
        return mLoaded;
    }

    int getClicks() {
        return mClicks;
    }

    void loadAd() {
        mResponseString = String.format("<a href=\"%s\">%s</a>", mClickthroughUrl, mBannerAd.getText());
        TextView text = new TextView(mContext);
        text.setText(mBannerAd.getText());
        setAdContentView(text);
        customEventDidLoadAd();
    }

    void loadFailUrl() {
        mLoaded = false;
        mMoPubView.adFailed();
    }

    void registerClick() {
        mClicks++;
    }

    void cleanup() {
        mMoPubView.removeAllViews();
        mLoaded = false;
    }

    void forceRefresh() {
        loadAd();
    }

    void setAdContentView(View view) {
        mMoPubView.removeAllViews();
        mMoPubView.addView(view);
    }

    void adAppeared() {
        // No impression is reported: there is no ad server.
    }

    void scheduleRefreshTimerIfEnabled() {
        // The hosting AdView's own reload timer does the refreshing.
    }

    void customEventDidLoadAd() {
        mLoaded = true;
        scheduleRefreshTimerIfEnabled();
        mMoPubView.adLoaded();
    }

    void customEventDidFailToLoadAd() {
        loadFailUrl();
    }

    void customEventActionWillBegin() {
        mMoPubView.registerClick();
    }
}
