/*
 * Ties one caller's callback to the shared downloader: start hands the downloader a wrapper that
 * forwards progress and the result for as long as the request is live.
 */
package com.dallerel.android.core.games.downloader;

import com.dallerel.android.core.games.protocol.CallbackFunctionWrap;

import org.json.JSONObject;

/**
 * One page's request for a game; once cancelled, its callback hears nothing more.
 */
public class GameRequest {

    private final String mGame;
    private final CallbackFunctionWrap mCallback;
    /**
     * Volatile, because cancel may run on a different thread from the pool thread that delivers
     * the callbacks.
     */
    private volatile boolean mCancelled = false;

    public GameRequest(String game, CallbackFunctionWrap callback) {
        mGame = game;
        mCallback = callback;
    }

    public void start(JSONObject params) {
        GameDownloader.INSTANCE.startGameDownload(mGame, params, new CallbackFunctionWrap() {
            @Override
            public void onComplete(JSONObject results) {
                if (!mCancelled) {
                    mCallback.onComplete(results);
                }
            }

            @Override
            public void onProgress(JSONObject results) {
                if (!mCancelled) {
                    mCallback.onProgress(results);
                }
            }
        });
    }

    /**
     * Only silences the callback; the download and the unpack still run to the end.
     */
    public void cancel() {
        mCancelled = true;
    }
}
