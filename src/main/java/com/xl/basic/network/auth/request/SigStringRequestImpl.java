/*
 * Volley request that sends a signed request and returns the response body as a String. POST and
 * PUT bodies are declared as JSON, and the signing is handled by the superclass constructors.
 */
package com.xl.basic.network.auth.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;

public class SigStringRequestImpl extends SigRequestImpl<String> {

    public SigStringRequestImpl(int method, String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener, Signature signature, AbsRequestClient requestClient) {
        super(method, url, requestBody, listener, errorListener, signature, requestClient);
    }

    public SigStringRequestImpl(int method, SignatureData signatureData, Response.Listener<String> listener, Response.ErrorListener errorListener, AbsRequestClient requestClient) {
        super(method, signatureData, listener, errorListener, requestClient);
    }

    @Override
    public String getBodyContentType() {
        // Only POST and PUT override the content type; other methods keep the superclass value.
        if (getMethod() == Request.Method.POST || getMethod() == Request.Method.PUT) {
            return PROTOCOL_CONTENT_TYPE_JSON;
        }
        return super.getBodyContentType();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 as the default; for
            // example, "text/plain; charset=ISO-8859-1" is decoded as Latin-1.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, such as an unsupported charset name, is delivered as a ParseError to
            // the error listener instead of being thrown.
            return Response.error(new ParseError(e));
        }
    }
}
