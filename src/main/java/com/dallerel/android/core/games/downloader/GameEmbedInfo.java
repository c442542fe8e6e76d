package com.dallerel.android.core.games.downloader;

import android.net.Uri;
import android.text.TextUtils;

import com.dallerel.android.core.games.webview.GameLinkInfo;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The games shipped in the app's assets: games/embed.json maps each game to its archive version, and the
 * game itself is in games/<game>/ with its index.html.
 */
public class GameEmbedInfo {

    private static final String EMBED_INFO = "games/embed.json";
    private static GameEmbedInfo sInstance;

    private final JSONObject mVersions;

    private GameEmbedInfo(JSONObject versions) {
        mVersions = versions;
    }

    /**
     * Synchronised, so concurrent first calls read the asset only once.
     */
    public static synchronized GameEmbedInfo getInstance() {
        if (sInstance == null) {
            sInstance = new GameEmbedInfo(read());
        }
        return sInstance;
    }

    private static JSONObject read() {
        InputStream in = null;
        try {
            in = XLApplicationBase.getContext().getAssets().open(EMBED_INFO);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the asset, which ends the loop; the whole content is
            // then decoded as UTF-8.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            XLLog.d("GameEmbedInfo", "no embedded games: " + e);
            return new JSONObject();
        } finally {
            FileUtil.closeSafely(in);
        }
    }

    public int optArchiveVersion(String game, int defaultValue) {
        // A null game, an absent key or a value that is not a number each give defaultValue.
        return game == null ? defaultValue : mVersions.optInt(game, defaultValue);
    }

    /**
     * The embedded copy of the link's game (g_group, else g_archive), with the link's query.
     */
    public static Uri toLocalAssetUri(Uri gameUri) {
        GameLinkInfo link = new GameLinkInfo(gameUri);
        // g_group wins when it is present and non-empty: for ?g_group=cards&g_archive=cards_v2 the
        // address points at games/cards/index.html.
        String game = TextUtils.isEmpty(link.getString("g_group")) ? link.getString("g_archive") : link.getString("g_group");
        String url = "file:///android_asset/games/" + Uri.encode(game) + "/index.html";
        // The link's encoded query is carried over unchanged.
        return Uri.parse(UriUtil.appendQueryString(url, gameUri.getEncodedQuery()));
    }
}
