package com.xl.basic.network.auth.signature;

import android.text.TextUtils;
import android.util.Base64;

import com.xl.basic.coreutils.encoding.Base64Util;
import com.xl.basic.coreutils.misc.UriUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An HTTP request's signature verification class.
 */
public class Signature {

    private static final Random RAND = new SecureRandom();
    private final String mSecret; // The secret key for signature verification.

    private static final String CHARSET_NAME = "UTF-8";

    public Signature(String secret, String obfuscateKey) {
        if (secret == null) {
            throw new NullPointerException("The secret for signature can not be null.");
        }

        mSecret = decodeSecretKey(secret, obfuscateKey);
    }

    public Signature(String secret) {
        if (secret == null) {
            throw new NullPointerException("The secret for signature can not be null.");
        }

        mSecret = secret;
    }

    public Signature(Signature signature) {
        this(signature == null ? "" : signature.mSecret);
    }

    /**
     * Get current Java UTC timestamp.
     *
     * @return Timestamp
     */
    public static long generateTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Get a pseudo random numeric nonce.
     *
     * @return Nonce string
     */
    public static String generateNonce() {
        return String.valueOf(Math.abs(RAND.nextInt() % 2000000000));
    }

    /**
     * Decode the obfuscated secret by XOR-ing it with the obfuscating key.
     *
     * @param secret The secret for signature verification.
     * @param obfuscateKey The key for obfuscating.
     * @return The raw secret.
     */
    public static String decodeSecretKey(String secret, String obfuscateKey) {
        byte[] ok = Base64.decode(obfuscateKey, Base64.DEFAULT);
        byte[] s = Base64.decode(secret, Base64.DEFAULT);
        for (int i = 0; i < s.length; i++) {
            s[i] = (byte) (ok[i % ok.length] ^ s[i]);
        }
        return new String(s);
    }

    /**
     * Calculate signature of a list of parameters.
     *
     * @param parameterList The parameters list
     * @param secret        The secret for signature verification.
     * @return The signature md5 string
     */
    static String calcSignature(List<Parameter> parameterList, String secret) throws IOException {
        Collections.sort(parameterList);
        StringBuilder sb = new StringBuilder();
        for (Parameter param : parameterList) {
            sb.append(param.name);
            sb.append("=");
            sb.append(param.value);
        }
        sb.append(secret);

        byte[] bytes;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            bytes = md5.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }

        return Base64Util.encodeToHexString(bytes, 1);
    }

    static String decodeValue(String value) {
        return UriUtil.decodeURIComponent(value, CHARSET_NAME);
    }

    /**
     * Sign a HTTP URL and return the final signed URL.
     *
     * @param url    The URL to sign.
     * @return The signed url.
     */
    public String signUrl(String url) {
        return signUrl(url, "GET", null);
    }

    /**
     * Sign a HTTP URL and return the final signed URL.
     *
     * @param url    The URL to sign.
     * @param method The HTTP request method, case-insensitive.
     * @param body   The HTTP request body.
     * @return The signed url.
     */
    public String signUrl(String url, String method, String body) {
        final long ts = generateTimestamp();
        final String nonce = generateNonce();
        ArrayList<Parameter> parameterList;
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
            parameterList = new ArrayList<>(3);
            parameterList.add(new Parameter("body", body == null ? "" : body));
        } else {
            parameterList = extractQueryParameters(url);
        }
        parameterList.add(new Parameter("nonce", nonce));
        parameterList.add(new Parameter("ts", String.valueOf(ts)));

        String sig = "";
        try {
            sig = sign(parameterList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return UriUtil.appendQueryString(url, "nonce=" + nonce + "&ts=" + ts + "&sign=" + sig);
    }

    String sign(List<Parameter> parameterList) throws IOException {
        return calcSignature(parameterList, mSecret);
    }

    ArrayList<Parameter> extractQueryParameters(String url) {
        ArrayList<Parameter> parameterList = new ArrayList<>();
        List<String[]> pairs = UriUtil.parseUriEncodedQueryParameters(url);
        if (pairs != null && !pairs.isEmpty()) {
            for (String[] pair : pairs) {
                String name = pair[0];
                String value = pair[1];
                if (!TextUtils.isEmpty(name)) {
                    parameterList.add(new Parameter(name, decodeValue(value)));
                }
            }
        }
        return parameterList;
    }
}
