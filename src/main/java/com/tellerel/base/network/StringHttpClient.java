/*
 * Runs one HTTP request through a retry strategy and keeps the status code, reason phrase and body
 * text for later reads. Settings are chained on with the with methods before the first read. The
 * getters then run the request lazily the first time a result is missing. The constructor picks
 * POST whenever post data is given. The request is rebuilt for each attempt from the mode, the
 * entity or form fields, and the headers. Results stay in the instance after a fetch, so later
 * reads do not send the request again.
 */
package com.tellerel.base.network;

import com.tellerel.base.helper.StringHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class StringHttpClient {
    //region Constants
    private static final String NAME = StringHttpClient.class.getCanonicalName();
    /**
     * Milliseconds used for the connect, socket and pool waits when no timeout has been set.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    //endregion

    //region Members
    private final String mUri;
    /**
     * Form fields sent as a UTF-8 url-encoded body for PUT or POST when no entity has been set.
     */
    private final List<NameValuePair> mPostData = new ArrayList<>();
    private final RetryStrategy mRetryStrategy;
    private HttpMode mMode;
    /**
     * -1 marks an unset timeout, and getTimeout then falls back to the default.
     */
    private int mTimeout = -1;
    /**
     * Null until an attempt finishes, and an empty string after a protocol or IO failure.
     */
    private String mResponseString;
    /**
     * Zero until a status line has been read, which getResponseCode treats as not yet fetched.
     */
    private int mResponseCode;
    private String mReasonPhrase;

    /**
     * When set, sent as the body in place of the form fields.
     */
    private HttpEntity mEntity;
    private Map<String, String> mHeaders;

    /**
     * Optional shared pool; when set it also carries the timeout parameters and is not shut down
     * after an attempt.
     */
    private ClientConnectionManager mClientConnectionManager;
    //endregion

    //region Consructors
    public StringHttpClient(final String uri) {
        this(uri, null, (RetryStrategy) null);
    }

    public StringHttpClient(final String uri, final RetryStrategy retryStrategy) {
        this(uri, null, retryStrategy);
    }

    public StringHttpClient(final String uri, final Map<String, String> postData) {
        this(uri, postData, (RetryStrategy) null);
    }

    public StringHttpClient(final String uri, final Map<String, String> postData, final RetryStrategy retryStrategy) {
        mUri = uri;
        // A null strategy becomes a single attempt with no retry.
        mRetryStrategy = (retryStrategy == null) ? new NoRetryStrategy() : retryStrategy;
        mMode = HttpMode.GET;

        if (postData != null) {
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                // Entries with a null or empty key are dropped; the values of kept entries are
                // passed on as given.
                if (!StringHelper.isNullOrEmpty(entry.getKey())) {
                    mPostData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }

            // Any non-null map, even an empty one, switches the mode to POST; a later withMode or
            // withEntity call overrides it.
            mMode = HttpMode.POST;
        }
    }
    //endregion

    //region Public Methods
    public StringHttpClient withMode(HttpMode mode) {
        // Call before the first read, since results are cached and a later mode change does not
        // resend.
        mMode = mode;
        return this;
    }

    public StringHttpClient withTimeout(final int timeout) {
        // Passing -1 restores the 30000 ms default.
        mTimeout = timeout;
        return this;
    }

    public StringHttpClient withClientConnectionManager(ClientConnectionManager connectionManager) {
        mClientConnectionManager = connectionManager;
        return this;
    }

    /**
     * The strategy's return value is not kept, so callers read the outcome from the stored code,
     * phrase and body.
     */
    public void execute(final int timeoutMilliseconds) {
        mRetryStrategy.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DefaultHttpClient httpClient = null;
                try {
                    // Fresh parameters each attempt, and one timeout governs the connect, the
                    // socket read and the wait for a pooled connection.
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMilliseconds);
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutMilliseconds);
                    ConnManagerParams.setTimeout(httpParameters, timeoutMilliseconds);

                    if (mClientConnectionManager != null) {
                        httpClient = new DefaultHttpClient(mClientConnectionManager, httpParameters);
                    } else {
                        httpClient = new DefaultHttpClient();
                    }

                    // Rebuilt each attempt, so the entity or form body is attached to a new
                    // request every time.
                    HttpUriRequest httpRequest = getHttpUriRequest();

                    if (mHeaders != null) {
                        for(Map.Entry<String, String> header : mHeaders.entrySet()) {
                            // setHeader replaces any header of the same name already on the
                            // request.
                            httpRequest.setHeader(header.getKey(), header.getValue());
                        }
                    }

                    HttpResponse httpResponse = httpClient.execute(httpRequest);

                    StatusLine statusLine = httpResponse.getStatusLine();
                    setResponseCode(statusLine.getStatusCode());
                    setReasonPhrase(statusLine.getReasonPhrase());
                    // Any status line counts as success, so an error status is not retried. Only
                    // protocol and IO failures return false. A status without a body, such as 204,
                    // gives an empty body.
                    HttpEntity entity = httpResponse.getEntity();
                    setResponseString(entity == null ? "" : EntityUtils.toString(entity));
                    return true;
                } catch (ClientProtocolException e) {
                    // The empty body marks the attempt as done so the getters do not fetch again,
                    // while returning false lets the strategy retry.
                    setResponseString("");
                } catch (IOException e) {
                    setResponseString("");
                } finally {
                    // A client made here has its own connection manager, so that one is shut down
                    // after the attempt; a given manager stays the caller's.
                    if (httpClient != null && mClientConnectionManager == null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }

                return false;
            }
        });
    }

    public int getResponseCode() {
        // A code of 0 means no status line was recorded, so the request runs with the current
        // timeout; after a failed fetch it stays 0 and each call runs it again.
        if (mResponseCode == 0) {
            execute(getTimeout());
        }

        return mResponseCode;
    }

    private void setResponseCode(final int responseCode) {
        mResponseCode = responseCode;
    }

    public String getStringResponse() {
        if (mResponseString == null) {
            execute(getTimeout());
        }

        // Only a 200 body is returned, and any other status gives an empty string. That includes a
        // failed fetch with code 0, for which getResponseCode may first run the request again. The
        // stored body stays readable through getStringErrorResponse.
        if (getResponseCode() == HttpStatus.SC_OK) {
            return mResponseString;
        } else {
            return "";
        }
    }

    public String getStringErrorResponse() {
        // Returns the body whatever the status, so an error page can be read, and an empty string
        // after a network failure.
        if (mResponseString == null) {
            execute(getTimeout());
        }

        return mResponseString;
    }

    private void setResponseString(final String responseString) {
        mResponseString = responseString;
    }

    private HttpUriRequest getHttpUriRequest() {
        HttpUriRequest httpUriRequest;

        // PUT and POST get their own request types and carry a body, and the else branch builds a
        // GET.
        if (mMode == HttpMode.PUT) {
            httpUriRequest = new HttpPut(mUri);
        } else if (mMode == HttpMode.POST) {
            httpUriRequest = new HttpPost(mUri);
        } else {
            httpUriRequest = new HttpGet(mUri);
        }

        if (httpUriRequest instanceof HttpEntityEnclosingRequestBase) {
            try {
                // An explicit entity wins over the form fields, and with no fields the form entity
                // is simply empty.
                if (mEntity != null) {
                    ((HttpEntityEnclosingRequestBase) httpUriRequest).setEntity(mEntity);
                } else {
                    ((HttpEntityEnclosingRequestBase) httpUriRequest).setEntity(new UrlEncodedFormEntity(mPostData, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                ((HttpEntityEnclosingRequestBase) httpUriRequest).setEntity(null);
            }
        }

        return httpUriRequest;
    }
    //endregion

    //region Accessor Methods
    public int getTimeout() {
        // For example, withTimeout(5000) gives 5000, while a client that was never given a timeout
        // gives 30000.
        return (mTimeout == -1) ? DEFAULT_TIMEOUT : mTimeout;
    }

    public String getReasonPhrase() {
        return mReasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        mReasonPhrase = reasonPhrase;
    }

    /**
     * Sets body and mode together; the entity is attached only when the mode builds a PUT or POST.
     */
    public StringHttpClient withEntity(HttpEntity entity, HttpMode mode){
        mEntity = entity;
        mMode = mode;
        return this;
    }

    public StringHttpClient withHeader(String name, String value) {
        // Created on first use, and a repeated name keeps the last value.
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }

        mHeaders.put(name, value);
        return this;
    }
    //endregion
}
