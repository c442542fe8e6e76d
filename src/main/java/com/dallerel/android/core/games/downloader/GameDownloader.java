/*
 * Downloads and unpacks game archives on a background pool, reporting progress and a start address
 * through a callback. startGameDownload queues the work. download checks the name, fetches the
 * archive into a temporary file with save, clears the old game folder with deleteAll and unpacks
 * with unzip. The fetching, clearing and unpacking all run under the single instance's lock. A
 * rejected name, a bad status or an IO error each end in a result without startUri.
 */
package com.dallerel.android.core.games.downloader;

import android.net.Uri;

import com.dallerel.android.core.games.protocol.CallbackFunctionWrap;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.ThunderNetworkClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a game's archive from the app server (<server>/files/<game>.zip) and unpacks it into the
 * app's files folder (games/<game>/); the game starts at its index.html.
 */
public class GameDownloader {

    public static final GameDownloader INSTANCE = new GameDownloader();

    private static final String TAG = "GameDownloader";
    /**
     * Applies both to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Progress goes to the callback as {"stage":"download_start"}, then {"stage":"downloading","progress":p}
     * with p from 0 to 1; the result is {"params":params,"startUri":uri}, without startUri when it failed.
     * The callback may be null, for a download ahead of use.
     */
    public void startGameDownload(String game, JSONObject params, CallbackFunctionWrap callback) {
        // Runs on a pool thread, so the callbacks arrive off the main thread.
        XLThreadPool.execute(() -> {
            JSONObject results = new JSONObject();
            try {
                results.put("params", params);
                File dir = download(game, callback);
                if (dir != null) {
                    results.put("startUri", Uri.fromFile(new File(dir, "index.html")).toString());
                }
            } catch (JSONException ignored) {
            }
            // With a null callback the game is still downloaded and unpacked; only the reports are
            // dropped.
            if (callback != null) {
                callback.onComplete(results);
            }
        });
    }

    private File download(String game, CallbackFunctionWrap callback) throws JSONException {
        File root = new File(XLApplicationBase.getContext().getFilesDir(), "games");
        File dir = new File(root, game == null ? "" : game);
        // The first test rejects names that are not a single segment under games/, such as a/b; a
        // null name maps to games/ itself and fails there as well. The dot test then catches names
        // such as "." and "..".
        if (!root.equals(dir.getParentFile()) || game.startsWith(".")) {
            return null;
        }
        progress(callback, new JSONObject().put("stage", "download_start"));
        HttpURLConnection connection = null;
        // one game at a time, so two downloads of a game don't unpack over each other
        synchronized (this) {
            // The temporary archive sits beside the game folder, and the finally block deletes it
            // whether or not unpacking succeeded.
            File archive = new File(root, game + ".zip.tmp");
            try {
                String url = ThunderNetworkClient.getServerUrl() + "/files/" + Uri.encode(game) + ".zip";
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Any status other than 200 ends the download with no startUri, before any file is
                // written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    XLLog.d(TAG, "download " + url + ": " + connection.getResponseCode());
                    return null;
                }
                root.mkdirs();
                save(connection.getInputStream(), connection.getContentLengthLong(), archive, callback);
                // The old folder is deleted only after the new archive has been fully saved, so a
                // failed transfer leaves the previous copy in place.
                deleteAll(dir);
                unzip(archive, dir);
                return dir;
            } catch (IOException e) {
                XLLog.d(TAG, "download " + game + ": " + e);
                return null;
            } finally {
                archive.delete();
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private void save(InputStream in, long length, File file, CallbackFunctionWrap callback)
            throws IOException, JSONException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            progress(callback, new JSONObject().put("stage", "downloading").put("progress", 0));
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Example: with 100000 bytes in total and 8192 done, percent is 8 and is reported
                // as 0.08. An unknown length of -1 keeps percent at 0.
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                // Only rising percents below 100 are sent, at most one per whole percent; the
                // final 1 is sent once, after the loop.
                if (percent > lastPercent && percent < 100) {
                    lastPercent = percent;
                    progress(callback, new JSONObject().put("stage", "downloading").put("progress", percent / 100.0));
                }
            }
            progress(callback, new JSONObject().put("stage", "downloading").put("progress", 1));
        } finally {
            FileUtil.closeSafely(out);
            FileUtil.closeSafely(in);
        }
    }

    private static void progress(CallbackFunctionWrap callback, JSONObject results) {
        if (callback != null) {
            callback.onProgress(results);
        }
    }

    private static void unzip(File archive, File dir) throws IOException {
        // The trailing separator stops a sibling folder such as games/ab from passing the prefix
        // test for games/a.
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // An entry that resolves outside the game folder aborts the whole unpack with an
                // IOException, and download turns that into a failed result.
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("entry outside the game folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Files can arrive without their directory entries, so their parent folders are
                // made here too.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // zip.read stops at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    FileUtil.closeSafely(out);
                }
            }
        } finally {
            FileUtil.closeSafely(zip);
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty folders; a missing folder
     * lists as null, and its delete simply fails.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
