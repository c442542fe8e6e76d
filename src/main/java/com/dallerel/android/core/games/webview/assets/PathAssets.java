/*
 * Serves assets as plain files found under a base directory, through the same open-by-name
 * contract that archive-backed assets use. The two factories differ only in how the base is given:
 * loadFromPath takes the path string as is, while loadFromFile makes the file absolute first. open
 * resolves the name under the base and checks it before opening the file.
 */
package com.dallerel.android.core.games.webview.assets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PathAssets implements IOpenableAssets {
    private final File mPath;

    public PathAssets(
      File path) {
        mPath = path;
    }

    public static PathAssets loadFromPath(String path) {
        return new PathAssets(new File(path));
    }

    public static PathAssets loadFromFile(File file) {
        return new PathAssets(file.getAbsoluteFile());
    }

    @Override
    public InputStream open(String name) throws IOException {
        // The name may contain separators, so it can reach files in subdirectories of the base.
        File file = new File(mPath, name);
        if (!file.exists()) {
            throw new FileNotFoundException("Path Asset file: " + name);
        }
        if (file.isDirectory()) {
            throw new IllegalArgumentException("The name is expected for file not directory: " + name);
        }
        return new FileInputStream(file);
    }
}
