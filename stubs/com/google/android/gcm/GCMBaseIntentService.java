/*
 * Stand-in for the GCM client library's base service, which no registry serves. There is no push
 * service here: an intent with the extra "registration_id" goes to onRegistered, one with
 * "unregistered" to onUnregistered.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * Other intents are dropped here, while the GCM library passes messages to onMessage and
     * errors to onError.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra("registration_id")) {
            onRegistered(this, intent.getStringExtra("registration_id"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(this, intent.getStringExtra("unregistered"));
        }
    }
}
