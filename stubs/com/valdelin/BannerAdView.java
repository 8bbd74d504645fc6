/*
 * Stand-in for the ad SDK's banner renderer, which is not rebuilt here: it shows the banner's text
 * at the banner's size, tells the callback onAdShown() once it is first attached to a window, and on
 * a click opens the click URL and tells onAdClicked().
 */
package com.valdelin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class BannerAdView extends FrameLayout {

    private final BannerAd mBannerAd;
    private final AdCallback mAdCallback;
    private boolean mShown;

    /**
     * The animation argument is never read, so the banner appears without any animation.
     */
    BannerAdView(Context context, BannerAd bannerAd, boolean animation, AdCallback adCallback) {
        super(context);
        mBannerAd = bannerAd;
        mAdCallback = adCallback;

        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setText(bannerAd.getText());
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        text.setTextColor(Color.WHITE);
        addView(text, new LayoutParams((int) (bannerAd.getBannerWidth() * density + 0.5f),
                (int) (bannerAd.getBannerHeight() * density + 0.5f)));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBannerAd.getClickUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                if (mAdCallback != null)
                    mAdCallback.onAdClicked();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mShown) {
            mShown = true;
            if (mAdCallback != null)
                mAdCallback.onAdShown();
        }
    }
}
