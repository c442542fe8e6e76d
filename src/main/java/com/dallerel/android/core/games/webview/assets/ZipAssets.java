/*
 * Serves assets out of a zip archive that is opened on the first read and then kept open until
 * close. open looks up the entry, rejects missing or directory entries, and passes the entry's
 * stream through transformZipStream, which subclasses can override. AbsTransformTask lets a
 * subclass produce data on a pool thread and hand it to readers through a pipe. Running tasks are
 * tracked in a map, so that close can shut down their streams before it closes the archive.
 */
package com.dallerel.android.core.games.webview.assets;

import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.io.FileUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipAssets implements AutoCloseable, IOpenableAssets {
    protected final String mPath;
    protected volatile ZipFile zipFile;
    /**
     * Each task is stored as both key and value, and every access synchronizes on this map.
     */
    protected final Map<Object, Closeable> tasks = new WeakHashMap<>();

    public ZipAssets(
      String path) {
        mPath = path;
    }

    public static ZipAssets loadFromPath(String path) {
        return new ZipAssets(path);
    }

    public static ZipAssets loadFromFile(File file) {
        return new ZipAssets(file.getAbsolutePath());
    }

    @Override
    public InputStream open(String name) throws IOException {
        ensureOpenZip();
        ZipEntry entry = zipFile.getEntry(name);
        if (entry == null) {
            throw new FileNotFoundException("Zip Asset file: " + name);
        }
        if (entry.isDirectory()) {
            throw new IllegalArgumentException("The name is expected for file not directory: " + name);
        }
        return transformZipStream(zipFile.getInputStream(entry));
    }

    /**
     * The archive is opened only on the first call, and once when two threads race to it; later
     * calls reuse the same ZipFile.
     */
    protected void ensureOpenZip() throws IOException {
        if (zipFile != null) return;
        synchronized (this) {
            if (zipFile == null) zipFile = new ZipFile(mPath);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }

    @Override
    public void close() throws Exception {
        synchronized (this) {
            synchronized (tasks) {
                // Iterates over a copy because each task's close removes itself from this map,
                // which would break a live iteration over the entry set.
                for (Map.Entry<Object, Closeable> task : new ArrayList<>(tasks.entrySet())) {
                    if(task.getValue() != null) {
                        task.getValue().close();
                    }
                }
                tasks.clear();
            }
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    /**
     * The task is registered before it goes to the pool, so a close that happens while it runs can
     * still reach its streams.
     */
    protected void executeTransformTask(AbsTransformTask task) {
        synchronized (tasks) {
            tasks.put(task, task);
        }
        XLThreadPool.execute(task);
    }

    protected InputStream transformZipStream(InputStream inputStream) throws IOException {
        BufferedInputStream buffered = new BufferedInputStream(inputStream);
        buffered.mark(512);
        buffered.reset();
        return buffered;
    }

    public abstract class AbsTransformTask implements Closeable, Runnable {
        protected InputStream mDataStream;
        protected PipedOutputStream mPipedOutputStream;
        private final AtomicBoolean mIsClosed = new AtomicBoolean(false);

        public AbsTransformTask(InputStream dataStream) {
            mDataStream = dataStream;
            mPipedOutputStream = new PipedOutputStream();
        }

        /**
         * Connects a new reader to the task's output pipe. A PipedOutputStream accepts only one
         * connection, so a second call fails inside the try and returns null.
         */
        public synchronized InputStream open() {
            PipedInputStream input = null;
            try {
                input = new PipedInputStream(mPipedOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return input;
        }

        @Override
        public void close() throws IOException {
            // The flag is set before any stream is released, so isClosed already reports true
            // while closing is in progress.
            mIsClosed.set(true);
            synchronized (tasks) {
                tasks.remove(this);
            }
            // Closing the output end of the pipe makes the connected reader see end of stream once
            // it has read the buffered data.
            FileUtil.closeSafely(mDataStream);
            FileUtil.closeSafely(mPipedOutputStream);
        }

        public boolean isClosed() {
            return mIsClosed.get();
        }
    }

}
