/*
 * A plain holder for a parsed banner's fields, with package-private accessors and no checks on the
 * values set.
 */
package com.valdelin;

/**
 * The banner that AdView parses from an ad check's answer. Sizes are in dp and refresh in seconds.
 */
class BannerAd {
    /**
     * Height here and width below are in dp.
     */
    private int mBannerHeight;
    private int mBannerWidth;
    private String mClickUrl;
    /**
     * A numeric banner type, kept as given.
     */
    private int mType;
    /**
     * Holds whatever setClickType was given; ClickType.getValue returns null for an unknown name,
     * so null is a possible value.
     */
    private ClickType mClickType;
    private String mImageUrl;
    /**
     * The refresh interval in seconds.
     */
    private int mRefresh;
    private String mText;
    /**
     * Kept as an int rather than a boolean, exactly as set.
     */
    private int mSkipOverlay;
    private String mUrlType;
    private boolean mSkipPreflight;
    private boolean mScale;

    int getBannerHeight() {
        return mBannerHeight;
    }

    void setBannerHeight(int bannerHeight) {
        mBannerHeight = bannerHeight;
    }

    int getBannerWidth() {
        return mBannerWidth;
    }

    void setBannerWidth(int bannerWidth) {
        mBannerWidth = bannerWidth;
    }

    String getClickUrl() {
        return mClickUrl;
    }

    void setClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
    }

    int getType() {
        return mType;
    }

    void setType(int type) {
        mType = type;
    }

    void setClickType(ClickType clickType) {
        mClickType = clickType;
    }

    void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    int getRefresh() {
        return mRefresh;
    }

    void setRefresh(int refresh) {
        mRefresh = refresh;
    }

    String getText() {
        return mText;
    }

    void setText(String text) {
        mText = text;
    }

    void setSkipOverlay(int skipOverlay) {
        mSkipOverlay = skipOverlay;
    }

    void setUrlType(String urlType) {
        mUrlType = urlType;
    }

    void setSkipPreflight(boolean skipPreflight) {
        mSkipPreflight = skipPreflight;
    }

    void setScale(boolean scale) {
        mScale = scale;
    }
}
