package com.dallerel.android.core.games.webview;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads a game link's query: g_group, g_archive, g_version, g_url, g_baseurl and g_orientation.
 */
public class GameLinkInfo {

    private final Uri mUri;

    public GameLinkInfo(Uri uri) {
        mUri = uri;
    }

    public String getString(String key) {
        return mUri != null && mUri.isHierarchical() ? mUri.getQueryParameter(key) : null;
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean isLandscape(String url) {
        return !TextUtils.isEmpty(url) && isLandscape(Uri.parse(url));
    }

    /**
     * Whether the link asks for landscape with g_orientation=landscape.
     */
    public static boolean isLandscape(Uri uri) {
        return "landscape".equals(new GameLinkInfo(uri).getString("g_orientation"));
    }
}
