/*
 * Holds a request's original URL, its signed URL, its method and its body, with signing done once
 * in the constructor. Equality and hashing use the signed URL, method and body.
 */
package com.xl.basic.network.auth.signature;

import java.util.Objects;

public class SignatureData {

    private final String mOriginUrl;
    private final String mSignedUrl;
    private String mRequestBody;
    private final String mMethod;

    public SignatureData(String url, String requestBody, String method, Signature signature) {
        mOriginUrl = url;
        // Signing happens once, here; with a null Signature the URL is used unsigned.
        mSignedUrl = (signature != null) ? signature.signUrl(url, method, requestBody) : url;
        mRequestBody = requestBody;
        mMethod = method;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    @Override
    public String toString() {
        return mSignedUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mSignedUrl;
    }

    public String getRequestBody() {
        return mRequestBody;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SignatureData that = (SignatureData) o;
        // The original URL is not compared. Because each signUrl call adds a new nonce and
        // timestamp, two instances built from the same inputs are normally not equal.
        return Objects.equals(mSignedUrl, that.mSignedUrl) &&
                Objects.equals(mMethod, that.mMethod) &&
                Objects.equals(mRequestBody, that.mRequestBody);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSignedUrl, mMethod, mRequestBody);
    }
}
