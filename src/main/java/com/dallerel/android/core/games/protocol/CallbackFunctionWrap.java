package com.dallerel.android.core.games.protocol;

import org.json.JSONObject;

/**
 * Gets a game request's progress and its result.
 */
public interface CallbackFunctionWrap {

    void onComplete(JSONObject results);

    void onProgress(JSONObject results);
}
