/*
 * Declares logging calls for five levels, verbose through error, each in four overloads: message
 * alone, with a tag, with a throwable, or with both. Each takes a message plus varargs arguments,
 * and every tag, throwable and message parameter is marked nullable.
 */
package one.library.logger;

import androidx.annotation.Nullable;

/**
 * 로그 레벨별 출력 메서드.
 */
public interface ILogger {

    void verbose(@Nullable String message, Object... args);
    /**
     * A call with two leading Strings, such as verbose("x", "y"), resolves to this tag overload,
     * not to the message overload with "y" as an argument.
     */
    void verbose(@Nullable String tag, @Nullable String message, Object... args);
    /**
     * A bare null first argument before a String message matches both the tag and the throwable
     * overload, so it does not compile without a cast.
     */
    void verbose(@Nullable Throwable throwable, @Nullable String message, Object... args);
    void verbose(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args);

    void debug(@Nullable String message, Object... args);
    void debug(@Nullable String tag, @Nullable String message, Object... args);
    void debug(@Nullable Throwable throwable, @Nullable String message, Object... args);
    void debug(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args);

    void info(@Nullable String message, Object... args);
    void info(@Nullable String tag, @Nullable String message, Object... args);
    void info(@Nullable Throwable throwable, @Nullable String message, Object... args);
    void info(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args);

    void warn(@Nullable String message, Object... args);
    void warn(@Nullable String tag, @Nullable String message, Object... args);
    void warn(@Nullable Throwable throwable, @Nullable String message, Object... args);
    void warn(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args);

    void error(@Nullable String message, Object... args);
    void error(@Nullable String tag, @Nullable String message, Object... args);
    void error(@Nullable Throwable throwable, @Nullable String message, Object... args);
    void error(@Nullable String tag, @Nullable Throwable throwable, @Nullable String message, Object... args);
}
