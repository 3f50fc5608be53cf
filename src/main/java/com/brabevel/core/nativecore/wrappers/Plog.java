/*
 * Static logger over android.util.Log that uses one fixed tag. Each level carries its Log
 * priority, and log compares it with the current threshold before printing.
 */
package com.brabevel.core.nativecore.wrappers;

import android.util.Log;

/**
 * The SDK's log: messages below the set level are dropped.
 */
public class Plog {
    private static final String TAG = "Pointr";
    /**
     * Starts at WARNING, so verbose, debug and info messages are dropped until setLogLevel lowers
     * it. The field is volatile, so a change made on one thread reaches logging on other threads.
     */
    private static volatile LogLevel logLevel = LogLevel.WARNING;

    public enum LogLevel {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR);

        private final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void v(String message) {
        log(LogLevel.VERBOSE, message);
    }

    public static void d(String message) {
        log(LogLevel.DEBUG, message);
    }

    public static void i(String message) {
        log(LogLevel.INFO, message);
    }

    public static void w(String message) {
        log(LogLevel.WARNING, message);
    }

    public static void e(String message) {
        log(LogLevel.ERROR, message);
    }

    private static void log(LogLevel level, String message) {
        // Example: with the threshold at WARNING (Log.WARN, 5), a DEBUG message has priority 3 and
        // is dropped, while ERROR at 6 prints. String.valueOf turns a null message into the text
        // "null".
        if (level.priority >= logLevel.priority) {
            Log.println(level.priority, TAG, String.valueOf(message));
        }
    }
}
