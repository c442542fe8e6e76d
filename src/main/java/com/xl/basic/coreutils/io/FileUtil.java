package com.xl.basic.coreutils.io;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil {

    /**
     * Closes the closeable, if any, and ignores what closing throws.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
