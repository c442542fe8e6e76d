/*
 * Checks that two asset sources, one backed by a directory and one by a zip archive, resolve
 * relative paths the same way. A file entry opens as a stream, a missing path throws
 * FileNotFoundException and a directory path throws IllegalArgumentException. A shared helper runs
 * these three checks against both sources. A second test hands transform tasks to a zip-backed
 * source and checks that closing the source closes each task, empties its task collection and
 * makes later opens fail.
 */
package com.dallerel.android.core.games.webview.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AssetsTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards, so both tests can create a file
     * named g.zip without clashing.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * Expects dir/a.txt to hold "hello". The trailing-slash path names a directory, which must be
     * refused with IllegalArgumentException rather than reported as missing.
     */
    private static void assertReads(IOpenableAssets assets) throws Exception {
        try (InputStream in = assets.open("dir/a.txt")) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertThrows(FileNotFoundException.class, () -> assets.open("none.txt"));
        assertThrows(IllegalArgumentException.class, () -> assets.open("dir/"));
    }

    @Test
    public void pathAndZipAssetsOpenFilesOnly() throws Exception {
        File root = mTemp.newFolder("root");
        // The directory has to exist first because Files.write does not create parent directories.
        new File(root, "dir").mkdirs();
        Files.write(new File(root, "dir/a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertReads(PathAssets.loadFromFile(root));

        File zip = mTemp.newFile("g.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An explicit "dir/" entry makes the directory case hit a real directory entry in the
            // archive, not just a path prefix.
            out.putNextEntry(new ZipEntry("dir/"));
            out.putNextEntry(new ZipEntry("dir/a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        try (ZipAssets assets = ZipAssets.loadFromFile(zip)) {
            assertReads(assets);
        }
    }

    @Test
    public void zipCloseClosesEveryPendingTaskThenTheArchive() throws Exception {
        File zip = mTemp.newFile("g.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An empty entry is enough, since the test only needs a name that opens.
            out.putNextEntry(new ZipEntry("a.txt"));
        }
        ZipAssets assets = ZipAssets.loadFromFile(zip);
        // One successful open before close shows that the later IllegalStateException comes from
        // close() and not from the entry.
        assets.open("a.txt").close();
        ZipAssets.AbsTransformTask[] tasks = new ZipAssets.AbsTransformTask[3];
        for (int i = 0; i < tasks.length; i++) {
            // Each task is an anonymous subclass of the inner class, so it needs the enclosing
            // assets instance. Its run() does nothing, so only the close bookkeeping is exercised.
            tasks[i] = assets.new AbsTransformTask(InputStream.nullInputStream()) {
                @Override
                public void run() {
                }
            };
            assets.executeTransformTask(tasks[i]);
        }
        assets.close();
        for (ZipAssets.AbsTransformTask task : tasks) {
            assertTrue(task.isClosed());
        }
        // The tasks field is read directly, which works because the test is in the same package.
        assertTrue(assets.tasks.isEmpty());
        // After close, open must throw IllegalStateException rather than the FileNotFoundException
        // a missing entry gives.
        assertThrows(IllegalStateException.class, () -> assets.open("a.txt"));
    }
}
