/*
 * Owns the one shared client that queues signed string requests to the app server through Volley.
 * initFor must run first: it builds the queue and the auth client and stops any earlier queue, and
 * until then getClient returns null. refreshAuthToken posts this device's id to the token endpoint
 * and passes the answer to the auth client, either through callbacks or by waiting on a future.
 * refreshApiResolveConfig fetches a JSON config and keeps it. Every request goes through send,
 * which signs it and attaches the auth client's headers.
 */
package com.xl.basic.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.auth.request.SigStringRequestImpl;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.thunderserver.protocol.XLRequestHeaders;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends signed requests to the app's server through a Volley queue.
 */
public class ThunderNetworkClient {

    private static final String TAG = "ThunderNetworkClient";
    /**
     * The app server's base URL unless the system property app.server.url names another.
     */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8790";
    /**
     * The secret that signs each request; the stand-in server (stubs/standin) checks with the same one.
     */
    private static final String SIGN_SECRET = "standin-sign-secret";
    /**
     * How long a blocking token refresh waits before it reports a timeout as an error.
     */
    private static final long SYNC_TIMEOUT_SECONDS = 15;

    /**
     * Must be set before refreshAuthToken, which reads the device id from it.
     */
    private static DeviceIdProvider sDeviceIdProvider;
    /**
     * Volatile, so a client that initFor replaces is seen by every thread.
     */
    private static volatile ThunderNetworkClient sClient;

    private final RequestQueue mRequestQueue;
    /**
     * One Signature per client, used for every request this client sends.
     */
    private final Signature mSignature = new Signature(SIGN_SECRET);
    private final ThunderAuthClient mAuthClient;
    private volatile JSONObject mApiResolveConfig;

    private ThunderNetworkClient(RequestQueue requestQueue, ThunderAuthClient authClient) {
        mRequestQueue = requestQueue;
        mAuthClient = authClient;
    }

    public static String getServerUrl() {
        // Read again on each request, so changing the property affects later requests.
        return System.getProperty("app.server.url", DEFAULT_SERVER_URL);
    }

    public static void setDeviceIdProvider(DeviceIdProvider provider) {
        sDeviceIdProvider = provider;
    }

    public static synchronized void initFor(Context context, XLRequestHeaders headers) {
        if (sClient != null) {
            // Stops the old queue's dispatchers before the new client replaces it; requests still
            // waiting in it are then not processed.
            sClient.mRequestQueue.stop();
        }
        // Uses the application context, so the queue does not hold on to an activity.
        sClient = new ThunderNetworkClient(Volley.newRequestQueue(context.getApplicationContext()),
                new ThunderAuthClient(headers));
    }

    public static ThunderNetworkClient getClient() {
        return sClient;
    }

    public ThunderAuthClient authClient() {
        return mAuthClient;
    }

    /**
     * The server's api-resolve config, null until it is fetched.
     */
    public JSONObject getApiResolveConfig() {
        return mApiResolveConfig;
    }

    public static void refreshApiResolveConfig() {
        ThunderNetworkClient client = getClient();
        // A null body makes this a plain GET.
        client.send(Request.Method.GET, "/api/resolve", null, response -> {
            try {
                // A response that is not a JSON object is logged and leaves the earlier config in
                // place.
                client.mApiResolveConfig = new JSONObject(response);
            } catch (JSONException e) {
                XLLog.d(TAG, "Bad api-resolve config: " + e);
            }
        }, error -> XLLog.d(TAG, "Getting the api-resolve config failed: " + error));
    }

    /**
     * Gets a token for this device unless one is held and force is false. With async false it waits for the
     * answer, so call it so only off the main thread (Volley answers there).
     */
    public static void refreshAuthToken(boolean force, boolean async) {
        ThunderNetworkClient client = getClient();
        ThunderAuthClient auth = client.mAuthClient;
        // With force false, a held token is kept and no request is sent.
        if (!force && auth.getAuthToken() != null) {
            return;
        }
        String body = new JSONObject(Collections.singletonMap("device_id", sDeviceIdProvider.getDeviceId())).toString();
        if (async) {
            // Answers and failures arrive through Volley's delivery callbacks, which run on the
            // main thread.
            client.send(Request.Method.POST, "/auth/token", body, auth::onAuthTokenResponse, auth::onAuthTokenError);
            return;
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is both the success and the error listener, so get returns the body or throws
        // ExecutionException with the VolleyError as its cause.
        client.send(Request.Method.POST, "/auth/token", body, future, future);
        try {
            auth.onAuthTokenResponse(future.get(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS));
        } catch (ExecutionException e) {
            // Passes Volley's own error to listeners unchanged; any other cause is wrapped.
            auth.onAuthTokenError(e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : new VolleyError(e));
        } catch (InterruptedException | TimeoutException e) {
            // An interrupt or the 15-second limit also reaches listeners as a VolleyError, and the
            // token stays unchanged.
            auth.onAuthTokenError(new VolleyError(e));
        }
    }

    private void send(int method, String path, String body, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        // The full url is the current server url plus the path, such as getServerUrl() +
        // "/api/resolve", and the auth client supplies the headers.
        mRequestQueue.add(new SigStringRequestImpl(method, getServerUrl() + path, body, listener, errorListener,
                mSignature, mAuthClient));
    }

    public interface DeviceIdProvider {
        String getDeviceId();
    }
}
