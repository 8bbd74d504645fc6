/*
 * Adapts the BaseAnalytics interface to a Mixpanel client. initialize builds the session from a
 * token, and later calls pass events, super properties, identity and people properties to that
 * session. With a null or empty token no session is made, so each forwarding method does nothing
 * but still returns this for chaining. open and close do nothing.
 */
package com.tellerel.analytics.mixpanel;

import android.util.Log;

import com.tellerel.base.helper.StringHelper;
import com.tellerel.base.util.BaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

import org.json.JSONObject;

public class MixPanel extends BaseAnalytics {

    private static final String TAG = MixPanel.class.getSimpleName();
    /**
     * Null until initialize gets a non-empty token, so every method checks it before use.
     */
    private MixpanelAPI mSession;

    @Override
    public BaseAnalytics initialize(String token) {
        if (!StringHelper.isNullOrEmpty(token)) {
            mSession = MixpanelAPI.getInstance(getContext(), token);
        } else {
            Log.e(TAG, "No MixPanel key in application parameters");
        }
        // The base initialize still runs when the token is missing, after the session step.
        return super.initialize(token);
    }

    @Override
    public BaseAnalytics open() {
        return this;
    }

    @Override
    public BaseAnalytics close() {
        return this;
    }

    @Override
    public BaseAnalytics upload() {
        if (mSession != null) {
            // flush asks the Mixpanel client to send its queued events now.
            mSession.flush();
        }
        return this;
    }

    @Override
    public BaseAnalytics upload(Runnable callback) {
        return super.upload(callback);
    }

    @Override
    protected void internalTagEvent(String eventId, Map<String, String> map) {
        if (mSession != null) {
            // Each map entry becomes one event property, e.g. {"screen":"home"} is sent with the
            // event as screen=home.
            JSONObject json = new JSONObject(map);
            mSession.track(eventId, json);
        }
    }

    @Override
    public BaseAnalytics registerSuperProperties(JSONObject json) {
        if (mSession != null) {
            mSession.registerSuperProperties(json);
        }
        return this;
    }

    @Override
    public BaseAnalytics clearSuperProperties() {
        if (mSession != null) {
            mSession.clearSuperProperties();
        }
        return this;
    }

    @Override
    public BaseAnalytics identify(String id) {
        if (mSession != null) {
            // Both the event identity and the people profile get the same id, so tracked events
            // and profile properties are tied to one user.
            mSession.identify(id);
            mSession.getPeople().identify(id);
        }
        return this;
    }

    @Override
    public BaseAnalytics setProperties(JSONObject json) {
        if (mSession != null) {
            // People properties are stored on the user's profile, while super properties go out
            // with each tracked event.
            mSession.getPeople().set(json);
        }
        return this;
    }

    @Override
    public BaseAnalytics setProperty(String key, Object value) {
        if (mSession != null) {
            mSession.getPeople().set(key, value);
        }
        return this;
    }

    @Override
    public BaseAnalytics increment(Map<String, Long> map) {
        if (mSession != null) {
            // Adds each amount to its numeric profile property, e.g. {"launches":1} raises
            // launches by one.
            mSession.getPeople().increment(map);
        }
        return this;
    }

    @Override
    public BaseAnalytics increment(String key, long value) {
        if (mSession != null) {
            mSession.getPeople().increment(key, value);
        }
        return this;
    }
}
