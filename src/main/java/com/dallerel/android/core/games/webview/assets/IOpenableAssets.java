/*
 * Abstraction for opening a named asset as a readable byte stream.
 */
package com.dallerel.android.core.games.webview.assets;

import java.io.IOException;
import java.io.InputStream;

public interface IOpenableAssets {

    InputStream open(String name) throws IOException;
}
