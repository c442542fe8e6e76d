package com.xl.basic.coreutils.misc;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class UriUtil {

    /**
     * Decodes a URI component; a value that can't be decoded is returned as it is.
     */
    public static String decodeURIComponent(String value, String charset) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * Appends the query to the url with "?" or "&"; a null or empty query leaves the url as it is.
     */
    public static String appendQueryString(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        int fragment = url.indexOf('#');
        String base = fragment < 0 ? url : url.substring(0, fragment);
        String tail = fragment < 0 ? "" : url.substring(fragment);
        String separator = base.indexOf('?') < 0 ? "?" : (base.endsWith("?") || base.endsWith("&") ? "" : "&");
        return base + separator + query + tail;
    }

    /**
     * The raw (still encoded) name/value pairs of the url's query, in their order.
     */
    public static List<String[]> parseUriEncodedQueryParameters(String url) {
        List<String[]> pairs = new ArrayList<>();
        String query = url == null ? null : Uri.parse(url).getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return pairs;
        }
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            pairs.add(eq < 0 ? new String[]{part, ""} : new String[]{part.substring(0, eq), part.substring(eq + 1)});
        }
        return pairs;
    }

    /**
     * Whether the two urls are the same once their query and fragment are left out.
     */
    public static boolean isSameUrlExcludeQuery(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return TextUtils.equals(excludeQuery(a), excludeQuery(b));
    }

    private static String excludeQuery(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}
