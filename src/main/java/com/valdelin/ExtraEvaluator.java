/*
 * Base for objects that add one named extra value to an ad request's data set; subclasses
 * implement evaluate and may use the stored context.
 */
package com.valdelin;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Computes one extra value for an ad request's data set, written under the descriptor's "name".
 */
abstract class ExtraEvaluator {
    private final Context mContext;
    private final String mName;

    ExtraEvaluator(Context context, JSONObject descriptor) throws JSONException {
        mContext = context;
        // getString throws JSONException when "name" is missing, so construction fails instead of
        // leaving the name null.
        mName = descriptor.getString("name");
    }

    Context getContext() {
        return mContext;
    }

    String getName() {
        return mName;
    }

    abstract void evaluate(JSONObject dataSet) throws JSONException;
}
