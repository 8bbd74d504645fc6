/*
 * Hosts an MraidAdView in mAdView, forwards most calls to it, and relays ad lifecycle events to an
 * AdCallback. Each delegating method checks mAdView for null and otherwise does nothing or returns
 * null, 0 or false. After destroy has cleared mAdView, later calls therefore have no effect.
 * Window visibility switches the ad view's autorefresh on or off, and location awareness and
 * precision are kept in this view's own fields.
 */
package com.valdelin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;

import java.util.HashMap;

class MoPubView extends FrameLayout {
    private Context mContext;
    private boolean mIsInForeground;
    private LocationAwareness mLocationAwareness;
    private int mLocationPrecision;
    private BroadcastReceiver mScreenStateReceiver;
    protected MraidAdView mAdView;
    private AdCallback mAdCallback;

    /**
     * Delegates with null attributes.
     */
    public MoPubView(Context context) {
        this(context, null);
    }

    /**
     * Foreground state starts from the initial visibility. Location precision starts at
     * DEFAULT_LOCATION_PRECISION. The WebViewDatabase check only logs.
     */
    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mIsInForeground = getVisibility() == View.VISIBLE;
        mLocationAwareness = LocationAwareness.LOCATION_AWARENESS_NORMAL;
        mLocationPrecision = DEFAULT_LOCATION_PRECISION;
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        if (WebViewDatabase.getInstance(context) == null) {
            Log.e("MoPub", "Disabling MoPub. Local cache file is inaccessible so MoPub will fail if we try to create a WebView. Details of this Android bug found at:http://code.google.com/p/android/issues/detail?id=10789");
        }
    }

    public void loadAd() {
        if(mAdView != null)
            mAdView.loadAd();
    }
    /**
     * cleanup runs once, and the field is cleared so that every later delegating call becomes a
     * no-op. AdView calls this before removing the view and in release.
     */
    public void destroy() {
        if(mAdView != null) {
            mAdView.cleanup();
            mAdView = null;
        }

    }

    protected void loadFailUrl() {
        if(mAdView != null)
            mAdView.loadFailUrl();
    }

    /**
     * The parameters are not used; it logs and falls back to the ad view's fail URL.
     */
    protected void loadNativeSDK(HashMap<String, String> paramsHash) {
        Log.i("MoPub", "Couldn't load native adapter. Trying next ad...");
        loadFailUrl();
    }

    /**
     * Records the click on the ad view, then reports onAdClicked. Both are skipped when there is
     * no ad view.
     */
    protected void registerClick() {
        if(mAdView != null) {
            mAdView.registerClick();
            adClicked();
        }
    }

    /**
     * With no ad view it returns early, leaving mIsInForeground unchanged.
     */
    protected void onWindowVisibilityChanged(int visibility) {
        if(mAdView == null) {
            return;
        }

        if(visibility == View.VISIBLE) {
            Log.d("MoPub", "Ad Unit (" + mAdView.getAdUnitId() + ") going visible: enabling refresh");
            mIsInForeground = true;
            mAdView.setAutorefreshEnabled(true);
        } else {
            Log.d("MoPub", "Ad Unit (" + mAdView.getAdUnitId() + ") going invisible: disabling refresh");
            mIsInForeground = false;
            mAdView.setAutorefreshEnabled(false);
        }
    }

    protected void adWillLoad(String url) {
        Log.d("MoPub", "adWillLoad: " + url);
    }

    protected void adLoaded() {
        Log.d("MoPub", "adLoaded");
    }

    /**
     * Lifecycle events map to the callback as follows: failed to onAdNotShown, presented overlay
     * to onAdShown, closed to onAdClose, clicked to onAdClicked. With no callback set, each does
     * nothing.
     */
    protected void adFailed() {
        if (mAdCallback != null)
            mAdCallback.onAdNotShown();
    }

    protected void adPresentedOverlay() {
        if (mAdCallback != null)
            mAdCallback.onAdShown();
    }

    protected void adClosed() {
        if (mAdCallback != null)
            mAdCallback.onAdClose();
    }

    protected void adClicked() {
        if (mAdCallback != null)
            mAdCallback.onAdClicked();
    }

    /**
     * Schedules the ad view's refresh timer, if it is enabled, before reporting the load.
     */
    protected void nativeAdLoaded() {
        if(mAdView != null)
            mAdView.scheduleRefreshTimerIfEnabled();
        adLoaded();
    }

    protected void adAppeared() {
        if(mAdView != null)
            mAdView.adAppeared();
    }

    public void customEventDidLoadAd() {
        if(mAdView != null)
            mAdView.customEventDidLoadAd();
    }

    public void customEventDidFailToLoadAd() {
        if(mAdView != null)
            mAdView.customEventDidFailToLoadAd();
    }

    public void customEventActionWillBegin() {
        if(mAdView != null)
            mAdView.customEventActionWillBegin();
    }

    private boolean mPreviousAutorefreshSetting = false;

    public void setAdUnitId(String adUnitId) {
        if(mAdView != null)
            mAdView.setAdUnitId(adUnitId);
    }

    public String getKeywords() {
        return mAdView != null?mAdView.getKeywords():null;
    }

    public void setKeywords(String keywords) {
        if(mAdView != null)
            mAdView.setKeywords(keywords);
    }

    public Location getLocation() {
        return mAdView != null?mAdView.getLocation():null;
    }

    public void setLocation(Location location) {
        if(mAdView != null)
            mAdView.setLocation(location);
    }

    public int getAdWidth() {
        return mAdView != null?mAdView.getAdWidth():0;
    }

    public int getAdHeight() {
        return mAdView != null?mAdView.getAdHeight():0;
    }

    public String getResponseString() {
        return mAdView != null?mAdView.getResponseString():null;
    }

    public String getClickthroughUrl() {
        return mAdView != null?mAdView.getClickthroughUrl():null;
    }

    public void setClickthroughUrl(String clickthroughUrl) {
        if(mAdView != null)
            mAdView.setClickthroughUrl(clickthroughUrl);
    }

    /**
     * Assumes the view was built with an Activity context; any other context, such as the
     * application context, makes the cast throw ClassCastException.
     */
    public Activity getActivity() {
        return (Activity)mContext;
    }

    public LocationAwareness getLocationAwareness() {
        return mLocationAwareness;
    }

    public void setLocationAwareness(LocationAwareness locationAwareness) {
        mLocationAwareness = locationAwareness;
    }

    public int getLocationPrecision() {
        return mLocationPrecision;
    }

    public void setLocationPrecision(int precision) {
        // Negative values are clamped, so -3 is stored as 0.
        mLocationPrecision = precision >= 0?precision:0;
    }

    /**
     * Returns false, with a debug log, once the ad view is gone.
     */
    public boolean getAutorefreshEnabled() {
        if(mAdView != null) {
            return mAdView.getAutorefreshEnabled();
        } else {
            Log.d("MoPub", "Can't get autorefresh status for destroyed MoPubView. Returning false.");
            return false;
        }
    }

    public void setAutorefreshEnabled(boolean autorefreshEnabled) {
        if(mAdView != null)
            mAdView.setAutorefreshEnabled(autorefreshEnabled);
    }

    public void setAdContentView(View view) {
        if(mAdView != null)
            mAdView.setAdContentView(view);
    }

    /**
     * Read at event time, so a callback set later still receives the events that follow.
     */
    public void setAdCallback(AdCallback adCallback)
    {
        mAdCallback = adCallback;
    }

    public void forceRefresh() {
        if(mAdView != null)
            mAdView.forceRefresh();
    }

    public static final int DEFAULT_LOCATION_PRECISION = 6;

    public enum LocationAwareness {
        LOCATION_AWARENESS_NORMAL,
        LOCATION_AWARENESS_TRUNCATED,
        LOCATION_AWARENESS_DISABLED
    }
}
