/*
 * Parses the body fetched by the string client as JSON, either as one object or as an array. Both
 * parse methods share one private helper that wraps the body in a tokener. The body it reads comes
 * from getStringResponse, which returns text only for a 200 status, so every other status reads as
 * empty and yields null.
 */
package com.tellerel.base.network;

import com.tellerel.base.helper.StringHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpClient extends StringHttpClient {
    //region Constants
    private static final String NAME = JsonHttpClient.class.getCanonicalName();
    //endregion

    //region Consructors
    public JsonHttpClient(String uri) {
        super(uri);
    }

    public JsonHttpClient(String uri, RetryStrategy retryStrategy) {
        super(uri, retryStrategy);
    }

    public JsonHttpClient(String uri, Map<String, String> postData) {
        super(uri, postData);
    }

    public JsonHttpClient(String uri, Map<String, String> postData, RetryStrategy retryStrategy) {
        super(uri, postData, retryStrategy);
    }
    //endregion

    //region Public Methods
    public JSONObject getJsonResponse() {
        JSONObject json = null;
        JSONTokener tokener = getJsonTokenerResponse();

        if (tokener != null) {
            try {
                json = new JSONObject(tokener);
            } catch (JSONException e) {
                // Malformed text yields an empty object here, so a caller gets null only when
                // there is no body or the status was not 200.
                json = new JSONObject();
            }
        }

        return json;
    }

    public JSONArray getJsonArrayResponse() {
        JSONArray json = null;
        JSONTokener tokener = getJsonTokenerResponse();

        if (tokener != null) {
            try {
                json = new JSONArray(tokener);
            } catch (JSONException e) {
                // Malformed text leaves the result null after the stack trace is printed, unlike
                // the object method.
                e.printStackTrace();
            }
        }

        return json;
    }
    //endregion

    //region Private Methods
    private JSONTokener getJsonTokenerResponse() {
        final String response = super.getStringResponse();

        // Returning null for an empty body lets both callers skip parsing and pass null on.
        if (StringHelper.isNullOrEmpty(response)) {
            return null;
        } else {
            return new JSONTokener(response);
        }
    }
    //endregion
}
