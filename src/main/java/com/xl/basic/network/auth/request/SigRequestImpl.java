/*
 * Base for signed Volley requests: the first constructor builds SignatureData from the url, body,
 * method name and Signature, and Volley sends the request to the url that the SignatureData gives
 * back. The body sent is the body that was signed, encoded as UTF-8, and the headers come from the
 * request client when one is given.
 */
package com.xl.basic.network.auth.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request sent to its signed url, with its body and the headers of its request client.
 */
public abstract class SigRequestImpl<T> extends Request<T> {

    public static final String PROTOCOL_CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Indexed by Volley's Request.Method values 0 to 7, so each method constant maps straight to
     * its name.
     */
    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final SignatureData mSignatureData;
    private final Response.Listener<T> mListener;
    private final AbsRequestClient mRequestClient;

    public SigRequestImpl(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener, Signature signature, AbsRequestClient requestClient) {
        // For example, method 0 with a null body is named GET, and -1 with a body is named POST.
        this(method, new SignatureData(url, requestBody, methodName(method, requestBody), signature), listener, errorListener, requestClient);
    }

    public SigRequestImpl(int method, SignatureData signatureData, Response.Listener<T> listener, Response.ErrorListener errorListener, AbsRequestClient requestClient) {
        // Volley is given the url held by the signature data.
        super(method, signatureData.getUrl(), errorListener);
        mSignatureData = signatureData;
        mListener = listener;
        mRequestClient = requestClient;
    }

    /**
     * Volley's DEPRECATED_GET_OR_POST (-1) is a POST when there is a body, else a GET.
     */
    private static String methodName(int method, String requestBody) {
        if (method < 0) {
            return requestBody != null ? "POST" : "GET";
        }
        // Only values 0 to 7 are accepted; anything higher throws ArrayIndexOutOfBoundsException.
        return METHOD_NAMES[method];
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String body = mSignatureData.getRequestBody();
        // A null body sends none.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Volley sends a DEPRECATED_GET_OR_POST request's body from here: the body it was signed over.
     */
    @Override
    public byte[] getPostBody() throws AuthFailureError {
        return getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Without a request client, Volley's default headers are used, which are empty.
        return mRequestClient != null ? mRequestClient.getRequestHeaders() : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the parsed response.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
