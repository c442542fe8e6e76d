/*
 * Exercises RxLogger under Robolectric by building it through its builder and checking where a
 * line ends up. Checks cover the cache-dir log file, the captured console output, the zip archive
 * and the RxJava global error handler. File writes and the archive arrive after the logging call
 * returns, so the tests poll with short sleeps before asserting. Timber trees are removed after
 * each test.
 */
package one.library.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class RxLoggerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void uproot() {
        // Timber keeps its trees in a static list, so removing all of them stops one test's
        // loggers from also receiving the next test's lines.
        Timber.uprootAll();
    }

    /**
     * The log name "app" yields the file path log/app.txt that the tests read.
     */
    private RxLogger build(boolean developer, int priority) {
        return new RxLogger.RxLoggerBuilder().setApplication(app).setLogName("app")
                .setKeywordConfusionMap(RxLogger.DEFAULT_REGEX_MAP).setDeveloperVersion(developer)
                .setPriority(priority).build();
    }

    /** Waits until the log file holds the marker, then gives its text. */
    private String awaitFile(File file, String marker) throws Exception {
        // Polls at most 100 times with a 50 ms sleep, about five seconds, because the line may
        // reach the file after the logging call has returned.
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(marker)) {
                    return text;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no line with " + marker + " in " + file);
    }

    private boolean consoleHas(String text) {
        // ShadowLog records android.util.Log calls, so this stands in for the console.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void debugLineIsMaskedInTheFileAndArchived() throws Exception {
        RxLogger logger = build(false, Log.DEBUG);
        logger.debug("Net", "login password: %s", "hunter2");

        // With the developer flag off, the file is expected under the internal cache dir.
        String text = awaitFile(new File(app.getCacheDir(), "log/app.txt"), "login");
        assertTrue(text, text.contains("[DEBUG] - Net: login") && text.contains("******"));
        assertFalse(text.contains("hunter2"));
        assertFalse(consoleHas("login"));

        AtomicReference<File> archive = new AtomicReference<>();
        RxLogger.FileLoggingTree.getArchive().subscribe(archive::set);
        // Each pass also runs tasks waiting on the Robolectric main looper, in case the archive
        // result is delivered there.
        for (int i = 0; i < 100 && archive.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The entry name keeps the path relative to the cache dir, e.g. log/app.txt inside
        // cacheDir/log.zip.
        assertEquals(new File(app.getCacheDir(), "log.zip"), archive.get());
        try (ZipFile zip = new ZipFile(archive.get())) {
            assertTrue(zip.getEntry("log/app.txt") != null);
        }
    }

    @Test
    public void developerVersionShowsTheLineUnmaskedOnTheConsoleOnly() throws Exception {
        RxLogger logger = build(true, Log.DEBUG);
        logger.debug("Net", "login password: %s", "hunter2");

        assertTrue(consoleHas("login password: hunter2"));
        // The external cache dir can be null under Robolectric, so the test falls back to the
        // internal one.
        File dir = app.getExternalCacheDir() == null ? app.getCacheDir() : app.getExternalCacheDir();
        String text = awaitFile(new File(dir, "log/app.txt"), "login");
        assertFalse(text.contains("hunter2"));
    }

    @Test
    public void linesBelowThePriorityReachNeitherConsoleNorFile() throws Exception {
        // With the priority at INFO, a DEBUG line falls below it and an INFO line passes.
        RxLogger logger = build(true, Log.INFO);
        logger.debug("Net", "dropped line");
        logger.info("Net", "kept line");

        File dir = app.getExternalCacheDir() == null ? app.getCacheDir() : app.getExternalCacheDir();
        String text = awaitFile(new File(dir, "log/app.txt"), "kept line");
        assertFalse(text.contains("dropped line"));
        assertTrue(consoleHas("kept line"));
        assertFalse(consoleHas("dropped line"));
    }

    @Test
    public void maskThatCannotParseReachesNoGlobalErrorHandler() {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            // "(" is an unclosed group, so compiling it as a regular expression fails.
            new RxLogger.RxLoggerBuilder().setApplication(app)
                    .setKeywordConfusionMap(Collections.singletonMap("(", "x")).build().debug("Net", "line");
            // Masking, its error reply and the file tree's own masking each queue on the single thread.
            for (int i = 0; i < 6; i++) {
                // Schedulers.single() runs tasks one after another in order, so each blocking get
                // waits until earlier queued work has run.
                Single.just(i).subscribeOn(Schedulers.single()).blockingGet();
            }
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            // Clears the global handler so that later tests run with the default one.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
