/*
 * Holds what is needed to show one notification: ids, texts, icon, flags, intents, and event names
 * with their data. Intents are stored as intent-scheme URI strings and parsed into new Intent
 * objects on each get. The copy constructor feeds the source's getters into the main constructor.
 * So the copy's intents are parsed and re-encoded, while the event data map is shared with the
 * source. The one public setter changes the content text.
 */
package com.tellerel.base.notification;

import android.content.Intent;

import com.tellerel.base.helper.StringHelper;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class NotificationDetail {
    //region Members
    protected int mId;
    protected boolean mIsHard;
    protected String mCategory;
    protected String mTargetPackage;
    protected int mIcon;
    protected String mTickerText;
    protected String mTitleText;
    protected String mContentText;
    protected String mClickIntentUri;
    protected String mClearIntentUri;
    protected int mFlags;
    protected int mDefaults;
    protected Map<String, String> mOnDisplayEventData;
    protected String mOnDisplayEvent;
    protected String mOnClickedEvent;
    protected boolean mDoUpdate;
    //endregion

    //region Constructors
    public NotificationDetail(final int id, final String category, final String targetPackage, final boolean isHard,
                              final int icon, final String tickerText, final String titleText, final String contentText,
                              final Intent clickIntent, final Intent clearIntent, final int flags, final int defaults,
                              final String onDisplayEvent, final Map<String, String> onDisplayEventData,
                              final String onClickedEvent, final boolean doUpdate) {
        mId = id;
        mCategory = category;
        mTargetPackage = targetPackage;
        mIsHard = isHard;
        mIcon = icon;
        mTickerText = tickerText;
        mTitleText = titleText;
        mContentText = contentText;
        // A null map becomes an empty one, so the getter hands back an empty map rather than null
        // after this constructor.
        mOnDisplayEventData = onDisplayEventData == null ? new HashMap<String, String>() : onDisplayEventData;
        // toUri with URI_INTENT_SCHEME encodes the intent as one string that parseUri can read
        // back, and a null intent stays null.
        mClickIntentUri = clickIntent == null ? null : clickIntent.toUri(Intent.URI_INTENT_SCHEME);
        mClearIntentUri = clearIntent == null ? null : clearIntent.toUri(Intent.URI_INTENT_SCHEME);
        mFlags = flags;
        mDefaults = defaults;
        mOnDisplayEvent = onDisplayEvent;
        mOnClickedEvent = onClickedEvent;
        mDoUpdate = doUpdate;
    }

    public NotificationDetail(final NotificationDetail clone) {
        // Passing clone.getOnDisplayEventData() shares the same map object, so a change made
        // through one detail shows in the other.
        this(clone.getId(), clone.getCategory(), clone.getTargetPackage(), clone.isHard(), clone.getIcon(),
                clone.getTickerText(), clone.getTitleText(), clone.getContentText(), clone.getClickIntent(),
                clone.getClearIntent(), clone.getsFlags(), clone.getDefaults(), clone.getOnDisplayEvent(),
                clone.getOnDisplayEventData(), clone.getOnClickedEvent(), clone.doUpdate());
    }
    //endregion

    //region Accessor Methods
    public int getId() {
        return mId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getTargetPackage() {
        return mTargetPackage;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTickerText() {
        return mTickerText;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public String getContentText() {
        return mContentText;
    }

    public String getClickIntentUri() {
        return mClickIntentUri;
    }

    public String getClearIntentUri() {
        return mClearIntentUri;
    }

    public Intent getClickIntent() {
        Intent intent = null;

        try {
            // A null or empty string yields null, and a malformed one also yields null after the
            // stack trace is printed.
            if (!StringHelper.isNullOrEmpty(mClickIntentUri)) {
                intent = Intent.parseUri(mClickIntentUri, Intent.URI_INTENT_SCHEME);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }

    public Intent getClearIntent() {
        Intent intent = null;

        try {
            // Same handling as getClickIntent, applied to the stored clear intent string.
            if (!StringHelper.isNullOrEmpty(mClearIntentUri)) {
                intent = Intent.parseUri(mClearIntentUri, Intent.URI_INTENT_SCHEME);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }

    public int getsFlags() {
        return mFlags;
    }

    public int getDefaults() {
        return mDefaults;
    }

    public boolean isHard() {
        return mIsHard;
    }

    public String getOnDisplayEvent() {
        return mOnDisplayEvent;
    }

    public Map<String, String> getOnDisplayEventData() {
        return mOnDisplayEventData;
    }

    public String getOnClickedEvent() {
        return mOnClickedEvent;
    }

    public boolean doUpdate() {
        return mDoUpdate;
    }
    //endregion

    //region Public Methods
    public void setContent(final String contentText) {
        // Changes only the stored text; nothing here updates a notification already on screen.
        mContentText = contentText;
    }
    //endregion
}
