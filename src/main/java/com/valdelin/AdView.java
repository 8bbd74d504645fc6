/*
 * Shows a banner for an optional placement inside a FrameLayout and reloads it on a timer while
 * the window is visible. loadContent waits for SDK initialization if needed, sends an ad check,
 * parses the returned banner JSON into mResponse and posts showContent to mUpdateHandler.
 * showContent replaces any earlier child view with one built for the response type and then arms
 * the reload timer, whose task is handed this view. Window visibility and the screen-off and
 * user-present broadcasts drive pause and resume. These cancel or recreate mReloadTimer, so
 * startReloadTimer schedules only after resume has created a timer.
 */
package com.valdelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends FrameLayout {

    /**
     * Sent lowercased with each ad request; a null or empty value sends no placement key. Set from
     * the "placement" XML attribute or the String constructor.
     */
    private String mPlacement;
    /**
     * Passed to each BannerAdView; both constructors that assign it set it to true.
     */
    private boolean mAnimation;

    /**
     * Last parsed banner response, null until the first successful parse. showContent and
     * startReloadTimer read it without a null check, so they must run only once it is set.
     */
    private BannerAd mResponse;
    /**
     * True while the window is visible. The screen broadcasts pause or resume only when this is
     * set, so unlocking the device does not restart reloads for a hidden view.
     */
    protected boolean mIsInForeground;

    /**
     * The response type decides which of these two is set, so at most one is non-null after
     * showContent. resume treats both being null as nothing shown and loads again.
     */
    private BannerAdView mBannerView;
    private MoPubView mMoPubview;
    /**
     * Non-null from resume until pause; a cancelled Timer cannot schedule again, which is why
     * resume always builds a new one.
     */
    private Timer mReloadTimer;

    /**
     * Bound to the Looper of the thread that constructs the view; ad-check results are posted here
     * so view changes and callbacks run on that thread.
     */
    private final Handler mUpdateHandler = new Handler();
    /**
     * One shared runnable, so each parsed response posts the same showContent task.
     */
    private final Runnable mShowContent = new Runnable() {
        public void run() {
            showContent();
        }
    };


    private Context mContext = null;
    private BroadcastReceiver mScreenStateReceiver;
    private AdCallback mAdCallback;

    /**
     * Only an attribute named exactly "placement" is read; if it appears more than once, the last
     * value wins. In edit mode initialize is skipped, so a layout preview creates no receiver.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        if (attrs != null) {
            final int count = attrs.getAttributeCount();
            for(int i = 0; i < count; i++) {
                final String name = attrs.getAttributeName(i);
                if (name.equals("placement")) {
                    mPlacement = attrs.getAttributeValue(i);
                }
            }
        }

        mAnimation = true;

        if (!isInEditMode()) {
            initialize(context);
        }
    }

    /**
     * Used when building the view in code; the placement may be null, in which case requests carry
     * no placement.
     */
    public AdView(Context context, String placement) {
        super(context);
        mContext = context;
        mPlacement = placement;

        mAnimation = true;

        initialize(context);
    }

    /**
     * Delegates with a null placement, so requests from this view carry no placement key; the
     * callback is stored after initialize has run.
     */
    public AdView(Context context, AdCallback adCallback) {
        this(context, (String)null);
        mAdCallback = adCallback;
    }

    /**
     * Listens for screen-off and user-present only while attached; onDetachedFromWindow
     * unregisters the receiver.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenStateReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterScreenStateBroadcastReceiver();
    }

    /**
     * Must run before onAttachedToWindow, which registers the mScreenStateReceiver created here.
     */
    private void initialize(final Context context) {
        registerScreenStateBroadcastReceiver();
    }

    private void registerScreenStateBroadcastReceiver()
    {
        mScreenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen-off stops pending reloads and unlock restarts them, but only for a
                // visible view; visibility changes remain in control otherwise.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (mIsInForeground) {
                        pause();
                    }
                }
                else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    if (mIsInForeground) {
                        resume();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenStateReceiver, filter);
    }

    /**
     * Runs the request now when the SDK is ready, or defers it to the SDK's initialization
     * callback. Results arrive through the ad-check callbacks below.
     */
    private void loadContent()
    {
        final Runnable getContent = new Runnable() {
            @Override
            public void run() {
                // When the SDK is disabled or not registered, the request is skipped with a
                // warning and no AdCallback method is called.
                if (TapSettings.isSDKEnabled() && TapSettings.isRegistered()) {
                    JSONObject data = new JSONObject();

                    if (!TextUtils.isEmpty(mPlacement)) {
                        try {
                            // Lowercased with the English locale so the value is the same on every
                            // device locale; a Turkish locale, for example, would otherwise map
                            // "I" to a dotless i.
                            data.put("placement", mPlacement.toLowerCase(Locale.ENGLISH));
                        } catch (JSONException e) {
                            ValdeLinSDK.logE("Failed to add placement id to ad request", e);
                        }
                    }

                    // For a "Banner" check, show parses the result, while both doNotShow and
                    // onError end in onAdNotShown on the handler.
                    ValdeLinSDK.adCheck(mContext, "Banner", data, new ValdeLinSDK.AdCheckCallback() {
                        @Override
                        public void show(Bundle parameters) {
                            BannerAd bannerAd = new BannerAd();
                            // A result without a "banner" key is ignored: the view is not changed
                            // and no callback fires.
                            if (parameters.containsKey("banner")) {
                                try {
                                    JSONObject bannerJson = new JSONObject(parameters.getString("banner"));
                                    // height, width and type are required, and a missing one
                                    // throws JSONException. Any exception here is only logged,
                                    // leaving the old mResponse and view in place and firing no
                                    // callback; the optional keys below keep BannerAd's own values
                                    // when absent.
                                    bannerAd.setBannerHeight(bannerJson.getInt("height"));
                                    bannerAd.setBannerWidth(bannerJson.getInt("width"));
                                    bannerAd.setClickUrl(parameters.getString("adUrl"));
                                    bannerAd.setType(bannerJson.getInt("type"));

                                    if (bannerJson.has("clickType")) {
                                        bannerAd.setClickType(ClickType.getValue(bannerJson.getString("clickType")));
                                    }
                                    if (bannerJson.has("imageUrl")) {
                                        bannerAd.setImageUrl(bannerJson.getString("imageUrl"));
                                    }
                                    if (bannerJson.has("refresh")) {
                                        bannerAd.setRefresh(bannerJson.getInt("refresh"));
                                    }
                                    if (bannerJson.has("text")) {
                                        bannerAd.setText(bannerJson.getString("text"));
                                    }
                                    if (bannerJson.has("skipOverlay")) {
                                        bannerAd.setSkipOverlay(bannerJson.getInt("skipOverlay"));
                                    }
                                    if (bannerJson.has("urlType")) {
                                        bannerAd.setUrlType(bannerJson.getString("urlType"));
                                    }
                                    if (bannerJson.has("skipPreflight")) {
                                        bannerAd.setSkipPreflight(bannerJson.getBoolean("skipPreflight"));
                                    }
                                    if (bannerJson.has("scale")) {
                                        bannerAd.setScale(bannerJson.getBoolean("scale"));
                                    }

                                    // Stored before posting so that showContent, running later on
                                    // the handler thread, reads this response.
                                    mResponse = bannerAd;
                                    if (mResponse != null) {
                                        mUpdateHandler.post(mShowContent);
                                    }
                                }
                                catch (Exception ex) {
                                    ValdeLinSDK.logE("Failed to parse banner details", ex);
                                }
                            }
                        }
                        @Override
                        public void doNotShow() {
                            notifyNoAd();
                        }
                        @Override
                        public void onError(Exception ex, JSONObject data) {
                            notifyLoadAdFailed(ex);
                        }
                    });
                }
                else
                {
                    ValdeLinSDK.logW("ValdeLin disabled. No Banner ad will be shown");
                }
            }
        };
        // Deferred until initialization completes if the SDK is not initialized or not registered;
        // otherwise it runs on the calling thread.
        if (!ValdeLinSDK.isInitialized() || !TapSettings.isRegistered()) {
            ValdeLinSDK.addInitializationCallback(new NotifyCallback() {
                @Override
                public void onComplete() {
                    getContent.run();
                }
            });
        }
        else {
            getContent.run();
        }
    }

    /**
     * Requests a new ad right away, independent of the reload timer.
     */
    public void loadNextAd()
    {
        loadContent();
    }

    /**
     * Posted so that the callback runs on the handler's thread, whichever thread the ad check
     * answered on.
     */
    private void notifyNoAd()
    {
        mUpdateHandler.post(new Runnable() {
            public void run() {
                if (mAdCallback != null)
                    mAdCallback.onAdNotShown();
            }
        });
    }

    /**
     * Reports the same onAdNotShown as notifyNoAd, on the handler thread.
     */
    private void notifyLoadAdFailed(Throwable ex) {
        mUpdateHandler.post(new Runnable() {
            public void run() {
                if (mAdCallback != null)
                    mAdCallback.onAdNotShown();
            }
        });
    }

    /**
     * VISIBLE marks the view as foreground and resumes; INVISIBLE or GONE clears it and pauses.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            mIsInForeground = true;
            resume();
        } else {
            mIsInForeground = false;
            pause();
        }
    }

    /**
     * Drops the timer so startReloadTimer schedules nothing until the next resume.
     */
    public void pause()
    {
        if (mReloadTimer != null) {
            try {
                mReloadTimer.cancel();
                mReloadTimer = null;
            } catch (Exception ignored) {}
        }
    }

    /**
     * Previous children are removed and forgotten first so only one ad is shown, and a response
     * that shows none lets resume load again; the MoPub view is destroyed before removal to
     * release its ad view. Requires mResponse to be non-null.
     */
    private void showContent()
    {
        if (mMoPubview != null) {
            mMoPubview.destroy();
            removeView(mMoPubview);
            mMoPubview = null;
        }
        if (mBannerView != null) {
            removeView(mBannerView);
            mBannerView = null;
        }

        // Types 0 and 1 get a BannerAdView, 7 a MoPubView driven by an MraidAdView, and 2 shows
        // nothing and reports no ad. Any other type leaves the view empty, and the timer is still
        // armed.
        if (mResponse.getType() == 1 || mResponse.getType() == 0) {
            mBannerView =  new BannerAdView(mContext, mResponse, mAnimation, mAdCallback);
            addView(mBannerView);
        }
        if (mResponse.getType() == 7) {
            mMoPubview = new MoPubView(mContext);
            // 50 dp converted to pixels with rounding; at a density of 1.33, 50 × 1.33 + 0.5 =
            // 67.0, which gives 67 px.
            float density = mContext.getResources().getDisplayMetrics().density;

            addView(mMoPubview, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (50 * density + 0.5f)));
            MraidAdView moPubAdView = new MraidAdView(mContext, mMoPubview, mResponse);
            mMoPubview.setAdCallback(mAdCallback);
            moPubAdView.setAdUnitId("");
            moPubAdView.loadAd();
        }
        if (mResponse.getType() == 2) {
            notifyNoAd();
        }

        // Arms the next reload only if refresh is positive and a timer exists; see
        // startReloadTimer.
        startReloadTimer();
    }

    /**
     * For discarding the view: unregisters the screen receiver and destroys the MoPubView's ad
     * view.
     */
    public void release()
    {
        unregisterScreenStateBroadcastReceiver();
        if (mMoPubview != null)
            mMoPubview.destroy();
    }

    /**
     * Unregistering a receiver that is not registered throws; this is ignored, so calling this
     * twice, as release followed by detach does, is harmless.
     */
    private void unregisterScreenStateBroadcastReceiver() {
        try {
            mContext.unregisterReceiver(mScreenStateReceiver);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * A refresh interval above 0 schedules a reload. Otherwise a new load is made only when no
     * response exists or no ad view is showing; with refresh 0 and a banner showing, nothing
     * happens.
     */
    public void resume() {
        if (mReloadTimer != null) {
            mReloadTimer.cancel();
            mReloadTimer = null;
        }
        mReloadTimer = new Timer();

        if (mResponse != null && mResponse.getRefresh() > 0) {
            startReloadTimer();
        }
        else if (mResponse == null || (mMoPubview == null && mBannerView == null)) {
            loadContent();
        }
    }

    public void setAdCallback(AdCallback adCallback) {
        mAdCallback = adCallback;
    }

    //region ReloadTaskTimer
    private void startReloadTimer()
    {
        // refresh is in seconds; for example, refresh 30 gives a delay of 30 × 1000 = 30000 ms.
        if (mReloadTimer != null && mResponse.getRefresh() > 0)
        {
            int delay = mResponse.getRefresh() * 1000;

            // A one-shot schedule with no repeat period; each further reload needs another call
            // here.
            ReloadTask task = new ReloadTask(this);
            mReloadTimer.schedule(task, delay);
        }
    }

    //endregion
}
