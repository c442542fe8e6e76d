/*
 * Holds this device's auth token and builds the headers that each signed request carries: the app
 * headers as text, plus Auth-Token once a token is held. ThunderNetworkClient feeds it the token
 * response or the failure, and every failure, an unreadable response included, goes to each
 * registered listener.
 */
package com.xl.basic.network;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.thunderserver.protocol.XLRequestHeaders;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the auth token of this device; each signed request carries the app's headers and the token.
 */
public class ThunderAuthClient extends AbsRequestClient {

    public static final String HEADER_AUTH_TOKEN = "Auth-Token";

    private final XLRequestHeaders mHeaders;
    /**
     * A copy-on-write list, so listeners can be added while an error is being sent to them.
     */
    private final List<AuthTokenErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because response handling writes it while request threads read it.
     */
    private volatile String mAuthToken;

    ThunderAuthClient(XLRequestHeaders headers) {
        mHeaders = headers;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void addAuthTokenErrorListener(AuthTokenErrorListener listener) {
        mErrorListeners.add(listener);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Each header value becomes text through String.valueOf, so a null value is sent as the
        // text null.
        for (Map.Entry<String, Object> header : mHeaders.toMap().entrySet()) {
            headers.put(header.getKey(), String.valueOf(header.getValue()));
        }
        if (mAuthToken != null) {
            headers.put(HEADER_AUTH_TOKEN, mAuthToken);
        }
        return headers;
    }

    void onAuthTokenResponse(String response) {
        try {
            // The response must be a JSON object with a token field; otherwise the token keeps its
            // old value and listeners get a ParseError.
            mAuthToken = new JSONObject(response).getString("token");
        } catch (JSONException e) {
            onAuthTokenError(new ParseError(e));
        }
    }

    void onAuthTokenError(VolleyError error) {
        for (AuthTokenErrorListener listener : mErrorListeners) {
            listener.onAuthTokenError(error);
        }
    }

    public interface AuthTokenErrorListener {
        void onAuthTokenError(VolleyError error);
    }
}
