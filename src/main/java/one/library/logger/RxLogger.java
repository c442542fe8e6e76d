/*
 * Routes log calls through Timber to the Android console and to a daily-rolling logback file, and
 * masks text that matches configured regular expressions before it reaches the file. The builder
 * fills static fields through the private constructor, which plants the trees, so it must run
 * before any logging or getArchive call. In developer builds, messages go to Timber unmasked, so
 * the console shows them raw, and FileLoggingTree masks each line before writing it. In other
 * builds, each message is formatted, masked on the RxJava single-thread scheduler and then handed
 * to Timber from that thread, where this class plants only the file tree. getArchive zips the log
 * directory on the same scheduler thread and delivers the zip file on the main thread.
 */
package one.library.logger;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * 로컬 로그 파일을 남긴다.
 * 개발 버전에서는 콘솔에 안드로이드로그 형식으로 출력해준다.
 */
@SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
public final class RxLogger implements ILogger {

    // Used as the fallback file name when no log name is set. getLogDir also uses it as the name
    // of the log directory itself, whatever log name was configured.
    private static final String DEFAULT_LOG_NAME = "log";

    // Regex-to-replacement pairs in the same shape as the builder's keyword map. Each pattern
    // matches a sensitive-looking key together with its value. It takes effect only when passed to
    // setKeywordConfusionMap, because the constructor copies just the map it is given.
    public final static Map<String, String> DEFAULT_REGEX_MAP = new Hashtable<String, String>(){
        // Every pattern here shares this replacement, and the whole match is replaced, so a masked
        // line shows the asterisks in place of both the key and its value.
        private static final String defaultReplacement = "******";

        {
            put("(((?i)cookie)(.)\\s*[^\\\\\\n]+?([^\\\\\\n}]+)|(\"(?i)cookies)\"(.)\\s*\\{[^\\\\\\n]+?([^\\\\\\n}]\\}))",
                    defaultReplacement);
            put("(\"((?i)device(.)id|(?i)deviceid)\"(.)\\s*\"[^\"]+?([^\\/\"]+)\")|(((?i)device(.)id|(?i)deviceid)(.)\\s*[^,\\\\\\n]+?([^,\\\\\\n]+))",
                    defaultReplacement);
            put("(\"((?i)device(.)sn|(?i)devicesn|(?i)dsn|(?i)sn|(?i)mDevSn)\"(.)\\s*\"[^\"]+?([^\\/\"]+)\")|(((?i)device(.)sn|(?i)devicesn|(?i)dsn|(?i)sn|(?i)mDevSn)(.)\\s*[^,\\\\\\n]+?([^,\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)licence\")(.)\\s*\"[^\"]+?([^\\/\"]+)\")|(([^\"](?i)licence[^\"])(.)\\s*[^\"]+?([^\\/\"]+))",
                    defaultReplacement);
            put("((\"(?i)uuid\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)uuid[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)uid\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)uid[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)userid\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)userid[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)account_id\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)account_id[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)sessionid\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)sessionid[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)username\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)username[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)password\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)password[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)sign\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)sign[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)mac_address\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)mac_address[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)phone\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)phone[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)phonenumber\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)phonenumber[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
            put("((\"(?i)mail\")(.)\\s*(\"|')[^\",\\\\\\n]+?([^\",\\\\\\n]+)(\"|'))|(([^\"](?i)mail[^\"])(.)\\s*[^\",\\\\\\n]+?([^\",\\\\\\n]+))",
                    defaultReplacement);
        }
    };

    // All state is static: the constructor writes these fields, and the trees and the filter read
    // them, so the most recent build applies to every caller.
    private static Application sApplication;
    private static boolean sIsDeveloperVersion;
    // Never null after construction. It is a Hashtable copy, so later changes to the caller's map
    // don't alter masking, and a source map holding a null key or value makes the copy throw
    // NullPointerException.
    private static Map<String, String> sKeywordConfusionMap;
    private static String sLogName;
    // When non-empty, this replaces the log name as the file name, after each '/' becomes '-'.
    private static String sProcessName;

    // Called once per line written to the file; null means lines carry no prefix.
    private static RxLoggerBuilder.LogPrefixGenerator sLogPrefixGenerator;

    private RxLogger() {
    }

    // Reached only through RxLoggerBuilder.build(). It fills the static fields before init()
    // because planting FileLoggingTree configures logback, which reads sApplication, sLogName,
    // sProcessName and sIsDeveloperVersion.
    private RxLogger(@NonNull Application application, @Nullable String logName, @Nullable String processName,
                     boolean isDeveloperVersion, @Nullable Map<String, String> keywordConfusionMap,
                     @Priority int priority, @Nullable RxLoggerBuilder.LogPrefixGenerator logPrefixGenerator) {
        sApplication = application;
        // Null and empty both fall back, so setLogName("") with no process name gives the file
        // log.txt.
        if (TextUtils.isEmpty(logName)) {
            sLogName = DEFAULT_LOG_NAME;
        } else {
            sLogName = logName;
        }

        if (keywordConfusionMap == null) {
            sKeywordConfusionMap = new Hashtable<>();
        } else {
            sKeywordConfusionMap = new Hashtable<>(keywordConfusionMap);
        }
        sProcessName = processName;
        sIsDeveloperVersion = isDeveloperVersion;
        sLogPrefixGenerator = logPrefixGenerator;

        init(priority);
    }

    private void init(@Priority int priority) {
        // The console tree is planted only for developer builds; release builds send nothing to
        // logcat through this class.
        if (sIsDeveloperVersion) {
            Timber.plant(new ConsoleLoggingTree(priority));
        }

        // The file tree is planted on API 15 and above; below that, no file log is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // using SDK 4.0.3 ~
            Timber.plant(new FileLoggingTree(priority));
        }
    }

    // Formats message with args on the release path, so masking runs on the final text. A varargs
    // call with no arguments passes an empty array, not null, so String.format still runs; a
    // message such as "100%" then throws, and the raw message is kept. A null message yields an
    // empty string instead of an exception.
    @NonNull
    private static String formatter(@Nullable String message, Object... args) {
        String formatted;
        try {
            if (args != null) {
                formatted = String.format(message, args);
            } else {
                formatted = message;
            }
        } catch (Exception e) {
            if (message == null) {
                formatted = "";
            } else {
                formatted = message;
            }
        }

        return formatted;
    }

    // Every level method has the same shape. Nothing is logged when the message, tag or throwable
    // is missing. Developer builds pass the raw template to Timber; other builds format, mask and
    // log asynchronously. Any Exception or Error raised while dispatching is printed to stderr and
    // swallowed, so a logging call never throws into the caller.
    @Override
    public void verbose(@Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(message)) {
                // Timber formats the template itself here, on the caller's thread; the text is
                // masked only later, inside FileLoggingTree.
                if (sIsDeveloperVersion) {
                    Timber.v(message, args);
                } else {
                    // The call returns before the line is logged; the Timber call runs on the
                    // single-scheduler thread after masking. If masking fails, the error's message
                    // is logged at the same level instead of the line.
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.v(filtered), e -> Timber.v(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    // Even with a VERBOSE threshold, FileLoggingTree's switch has no VERBOSE case, so these lines
    // can reach only the console.
    @Override
    public void verbose(@Nullable String tag, @Nullable String message, Object... args) {
        try {
            // Tag and message must both be non-empty; a null tag drops the message rather than
            // logging it untagged.
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).v(message, args);
                } else {
                    // Timber.tag is called inside the lambda so the thread-local tag is set on the
                    // same thread that makes the following v call. The error path logs without the
                    // tag.
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).v(filtered), e -> Timber.v(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void verbose(@Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            // A null throwable drops the whole call, even when the message is valid.
            if (throwable != null && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.v(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.v(throwable, filtered), e -> Timber.v(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void verbose(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            // All three of throwable, tag and message are required, or nothing is logged.
            if (throwable != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).v(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).v(throwable, filtered), e -> Timber.v(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    // Debug calls pass the builder's default threshold of Log.DEBUG; verbose calls do not unless
    // setPriority lowers it.
    @Override
    public void debug(@Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.d(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.d(filtered), e -> Timber.d(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void debug(@Nullable String tag, @Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).d(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).d(filtered), e -> Timber.d(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void debug(@Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.d(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.d(throwable, filtered), e -> Timber.d(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void debug(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).d(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).d(throwable, filtered), e -> Timber.d(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void info(@Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.i(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.i(filtered), e -> Timber.i(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void info(@Nullable String tag, @Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).i(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).i(filtered), e -> Timber.i(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void info(@Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.i(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.i(throwable, filtered), e -> Timber.i(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void info(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).i(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).i(throwable, filtered), e -> Timber.i(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void warn(@Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.w(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.w(filtered), e -> Timber.w(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void warn(@Nullable String tag, @Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).w(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).w(filtered), e -> Timber.w(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void warn(@Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.w(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.w(throwable, filtered), e -> Timber.w(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void warn(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).w(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).w(throwable, filtered), e -> Timber.w(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    // Error lines are kept by both trees at every threshold except ASSERT.
    @Override
    public void error(@Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.e(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.e(filtered), e -> Timber.e(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void error(@Nullable String tag, @Nullable String message, Object... args) {
        try {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).e(message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).e(filtered), e -> Timber.e(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void error(@Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.e(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.e(throwable, filtered), e -> Timber.e(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void error(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        try {
            if (throwable != null && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                if (sIsDeveloperVersion) {
                    Timber.tag(tag).e(throwable, message, args);
                } else {
                    getLogFilterObservable(formatter(message, args)).subscribe(filtered -> Timber.tag(tag).e(throwable, filtered), e -> Timber.e(e.getMessage()));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    // Prints to logcat through Timber.DebugTree and drops calls below the configured threshold.
    // Android priorities rise from VERBOSE (2) to ASSERT (7), so with a DEBUG (3) threshold a
    // verbose call (2) returns early and a warning (5) is printed.
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static final class ConsoleLoggingTree extends Timber.DebugTree {

        private int mPriority;

        ConsoleLoggingTree(@Priority int priority) {
            mPriority = priority;
        }

        @Override
        protected void log(int priority, @Nullable String tag, @NonNull String message, @Nullable Throwable throwable) {
            if (priority < mPriority) {
                return;
            }
            super.log(priority, tag, message, throwable);
        }
    }

    // Writes masked lines through SLF4J to the logback rolling file set up in its constructor.
    // Each line is built from prefix, tag and message, masked on the single-scheduler thread and
    // written from there, so file writes and getArchive's compression both run on that one thread.
    @SuppressWarnings("Guava")
    @Keep
    public static final class FileLoggingTree extends Timber.DebugTree {

        /**
         * What this logger receives reaches the file appender that configureLogbackDirectly adds
         * to the root logger.
         */
        private static final Logger LOGGER = LoggerFactory.getLogger(FileLoggingTree.class);

        private int mPriority;

        /**
         * Creating the tree resets the whole logback context, so any appenders configured earlier
         * are dropped.
         */
        FileLoggingTree(@Priority int priority) {
            mPriority = priority;

            configureLogbackDirectly();
        }

        /**
         * Returns the directory holding the log files. Developer builds use the external cache
         * when it is available; otherwise the internal cache is used, and DEFAULT_LOG_NAME is
         * appended. For example, a cache directory of .../cache gives .../cache/log.
         */
        private static String getLogDir() {
            File dir = sApplication.getExternalCacheDir();

            String path;
            path = dir == null ? sApplication.getCacheDir().getPath() : dir.getPath();

            // Non-developer builds always use the internal cache, overriding the choice made just
            // above.
            if (!sIsDeveloperVersion) {
                path = sApplication.getCacheDir().getPath();
            }

            return path + File.separator + DEFAULT_LOG_NAME;
        }

        /**
         * Zips the file or folder at sourcePath into a sibling named after it plus .zip, so
         * .../cache/log becomes .../cache/log.zip. Returns null when the path is empty, the source
         * or its parent is missing, the parent isn't writable, an old zip can't be deleted, or
         * zipping throws; the exception is printed, not rethrown.
         */
        @Nullable
        private static File compress(@Nullable String sourcePath) {
            if (TextUtils.isEmpty(sourcePath)) {
                return null;
            }

            File source = new File(sourcePath);
            File targetDir = source.getParentFile();

            if (!source.exists() || !targetDir.exists() || !targetDir.canWrite()) {
                return null;
            }

            // The zip sits beside the folder, not inside it, so it is never packed into itself.
            File target = new File(targetDir, source.getName() + ".zip");
            // An existing zip is removed first so the archive is rebuilt from scratch; if that
            // deletion fails, null is returned.
            if (target.exists() && !removeFile(target)) {
                return null;
            }

            try {
                RxLogger.zipFolder(sourcePath, target.getPath());
                return target;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Deletes depth first because File.delete fails on a non-empty directory. Results for
         * children are ignored; only the outcome of the last delete is returned.
         */
        private static boolean removeFile(@NonNull File file) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File subFile : files) {
                    removeFile(subFile);
                }
            }

            return file.delete();
        }

        /**
         * getLogDir() runs immediately on the calling thread, since Single.just takes a ready
         * value. Compression runs on the single scheduler, and the subscriber receives the file on
         * the main thread. When compress returns null, RxJava's map turns that into a
         * NullPointerException error instead.
         */
        public static Single<File> getArchive() {
            return Single.just(getLogDir()).subscribeOn(Schedulers.single()).observeOn(Schedulers.single())
                    .map(RxLogger.FileLoggingTree::compress).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Timber calls this after its own level dispatch; lines under the threshold are dropped
         * before any prefix is generated.
         */
        @Override
        protected void log(int priority, final String tag, @NonNull final String message, Throwable throwable) {

            if (priority < mPriority) {
                return;
            }

            // log prefix + custom tag + log message

            String logPrefix = "";
            // The generator runs on the logging thread, once for each line that passes the
            // threshold.
            if (sLogPrefixGenerator != null) {
                logPrefix = sLogPrefixGenerator.generate();
            }

            // For example, prefix "[main] ", tag "Net" and message "ok" give "[main] Net: ok"; the
            // encoder later adds the timestamp and level.
            String line = logPrefix +
                    tag +
                    ": " +
                    message;

            // The line is masked again here, so developer-build messages, which skipped masking on
            // the way in, are still masked in the file. In other builds this second pass runs over
            // text that is already masked.
            getLogFilterObservable(line).subscribe(filtered -> {
                // Only DEBUG, INFO, WARN and ERROR map to a logback call; VERBOSE and ASSERT fall
                // through and are never written, whatever the threshold.
                switch (priority) {
                    case Log.DEBUG:
                        LOGGER.debug(filtered);
                        break;

                    case Log.INFO:
                        LOGGER.info(filtered);
                        break;

                    case Log.WARN:
                        LOGGER.warn(filtered);
                        break;

                    case Log.ERROR:
                        LOGGER.error(filtered);
                        break;
                }
            }, Throwable::printStackTrace);
        }

        /**
         * Builds the file logging chain by hand: reset the context, create a rolling appender, a
         * time-based policy and an encoder, then attach them to the root logger. Each component
         * needs the context and must be started before the appender starts, and the policy needs
         * its parent set to find the active file. Any failure is printed and swallowed, which
         * leaves file logging without an appender.
         */
        private void configureLogbackDirectly() {
            try {
                // reset the default context (which may already have been initialized)
                // since we want to reconfigure it
                LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();
                // Reset also removes whatever an earlier build() call attached to the root logger.
                context.reset();

                // setup FileAppender
                RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
                fileAppender.setAppend(true);
                fileAppender.setContext(context);

                String logFileName;
                // A process name takes priority, so different process names write different files.
                // Each '/' is replaced because it would otherwise point into a subdirectory, so
                // "a/b" gives a-b.txt.
                if (TextUtils.isEmpty(sProcessName)) {
                    logFileName = sLogName;
                } else {
                    logFileName = sProcessName.replace("/", "-");
                }

                // The active file has no date in its name. Only the rolled files carry the date
                // from the pattern below.
                String logFilePath = getLogDir() + File.separator + logFileName + ".txt";
                fileAppender.setFile(logFilePath);

                TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
                // %d with no format rolls over daily, and the date is placed before .txt in each
                // rolled file name.
                rollingPolicy.setFileNamePattern(getLogDir() + File.separator + logFileName + ".%d.txt");
                // Keeps three rolled periods; with daily rollover, rolled files older than that
                // are deleted.
                rollingPolicy.setMaxHistory(3);
                rollingPolicy.setParent(fileAppender);
                rollingPolicy.setContext(context);
                rollingPolicy.start();

                fileAppender.setRollingPolicy(rollingPolicy);

                PatternLayoutEncoder encoder = new PatternLayoutEncoder();
                // Each record becomes a timestamp to the millisecond, the level in brackets, a
                // dash and the already-prefixed message, followed by a newline.
                encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%level] - %msg%n");
                encoder.setContext(context);
                encoder.start();

                fileAppender.setEncoder(encoder);
                fileAppender.start();

                // add the newly created appenders to the root logger;
                // qualify Logger to disambiguate from org.slf4j.Logger
                ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
                // TRACE lets every level through here; filtering is left to the tree's threshold
                // and to the switch in log.
                logger.setLevel(Level.TRACE);
                logger.addAppender(fileAppender);

                // print any status messages (warnings, etc) encountered in logback config
                StatusPrinter.print(context);

            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    // Collects settings for the private constructor. Only the application must be set, because
    // getLogDir reads it; the constructor gives every other field a fallback. Setters return the
    // builder for chaining, and build() both creates the logger and plants its Timber trees.
    public static final class RxLoggerBuilder {

        private Application mApplication;
        private String mLogName;
        private String mProcessName;
        private boolean mIsDeveloperVersion;
        private Map<String, String> mKeywordConfusionMap;
        /**
         * Default threshold when setPriority is not called, so verbose calls are dropped by both
         * trees.
         */
        private int mPriority = Log.DEBUG;
        private LogPrefixGenerator mLogPrefixGenerator;

        @NonNull
        public RxLoggerBuilder setApplication(@NonNull Application application) {
            mApplication = application;
            return this;
        }

        @NonNull
        public RxLoggerBuilder setLogName(@Nullable String logName) {
            mLogName = logName;
            return this;
        }

        @NonNull
        public RxLoggerBuilder setProcessName(@Nullable String processName) {
            mProcessName = processName;
            return this;
        }

        @NonNull
        public RxLoggerBuilder setDeveloperVersion(boolean isDeveloperVersion) {
            mIsDeveloperVersion = isDeveloperVersion;
            return this;
        }

        /**
         * Keys are regular expressions and values are their replacements; null means no masking.
         * DEFAULT_REGEX_MAP can be passed here.
         */
        @NonNull
        public RxLoggerBuilder setKeywordConfusionMap(Map<String, String> keywordConfusionMap) {
            mKeywordConfusionMap = keywordConfusionMap;
            return this;
        }

        @NonNull
        public RxLoggerBuilder setPriority(@Priority int priority) {
            mPriority = priority;
            return this;
        }

        @NonNull
        public RxLoggerBuilder setLogPrefixGenerator(@Nullable LogPrefixGenerator logPrefixMaker) {
            mLogPrefixGenerator = logPrefixMaker;
            return this;
        }

        /**
         * Each call overwrites the shared static state and plants new trees.
         */
        @NonNull
        public RxLogger build() {
            return new RxLogger(mApplication, mLogName, mProcessName, mIsDeveloperVersion, mKeywordConfusionMap, mPriority, mLogPrefixGenerator);
        }

        /**
         * Supplies a string prepended to each file line; a null return is concatenated as the text
         * "null".
         */
        public interface LogPrefixGenerator {
            String generate();
        }
    }

    // Source-retention IntDef: lint checks priority arguments against the android.util.Log
    // constants, but nothing is checked at runtime.
    @IntDef({Log.ASSERT, Log.DEBUG, Log.ERROR, Log.INFO, Log.VERBOSE, Log.WARN })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {}

    // region Filter

    private static Single<String> getLogFilterObservable(@NonNull String original) {
        // Emits the masked text from the single-scheduler thread. Subscriber callbacks run on that
        // same thread because of observeOn, so lines from all callers are masked and logged one at
        // a time.
        return Single.just(original).subscribeOn(Schedulers.single()).observeOn(Schedulers.single())
                .map(previous -> {

                    String log = previous;

                    // mask every match of a configured regex with its replacement
                    for (String regex : sKeywordConfusionMap.keySet()) {
                        // Hashtable iteration order is unspecified, so when two patterns overlap,
                        // the result can depend on which one runs first.
                        String replacement = sKeywordConfusionMap.get(regex);
                        // A null or empty replacement skips its pattern, so mapping a pattern to
                        // "" does not delete text. Replacements go through replaceAll, where $ and
                        // backslash are special; for example, "$1***" keeps group 1.
                        if (!TextUtils.isEmpty(replacement)) {
                            // A malformed pattern throws PatternSyntaxException here, which ends
                            // this Single in its error path instead of logging the line; each
                            // subscriber handles that error.
                            log = log.replaceAll(regex, Objects.requireNonNull(replacement));
                        }
                    }

                    return log;
                });
    }

    // endregion

    // region Functions

    private static void zipFolder(String sourceFolderPath, String zipPath) throws Exception {
        // The stream is closed in finally even if zipping fails. A partial zip left behind is
        // deleted by compress on its next run.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            File file = new File(sourceFolderPath);

            // Entry names are relative to the folder's parent, so zipping .../cache/log puts every
            // entry under log/ inside the archive.
            zipFiles(file.getParent() + File.separator, file.getName(), zos);
            zos.finish();
        } finally {
            zos.close();
        }
    }

    // Adds folderPath + filePath to the archive under the entry name filePath and recurses into
    // directories. folderPath must end with a separator, which zipFolder provides.
    private static void zipFiles(String folderPath, String filePath, ZipOutputStream zos) throws Exception {
        if (zos == null) {
            return;
        }

        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);

            FileInputStream fis = new FileInputStream(file);
            try {
                zos.putNextEntry(zipEntry);

                // Copies in 4 KB chunks until read returns -1; the input stream is closed even if
                // a write fails.
                byte[] buffer = new byte[4096];
                int byteCount;
                while ((byteCount = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, byteCount);
                }
            } finally {
                fis.close();
            }

            zos.closeEntry();
            return;
        }

        String fileList[] = file.list();

        //If no sub-files, just put the zip directory into zip file
        if (fileList.length <= 0) {
            // An empty directory still gets an entry ending in a separator, so it is recreated on
            // extraction.
            ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
            zos.putNextEntry(zipEntry);
            zos.closeEntry();
        }

        //If there are sub-files in the directory, it can be handled recursively.
        for (String aFileList : fileList) {
            // Child paths stay relative to folderPath, so nested files keep their directory
            // structure in the entry names.
            zipFiles(folderPath, filePath + File.separator + aFileList, zos);
        }
    }
    // end region
}
