package com.rallero.log;

import timber.log.Timber;

/**
 * The library's logging, handed on to Timber under the caller's tag.
 */
public class Logger {

    /**
     * Timber drops every line while no tree is planted, so callers can skip building messages.
     */
    public static boolean isLoggingEnabled() {
        return Timber.treeCount() > 0;
    }

    public static void d(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public static void i(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static void w(String tag, String msg) {
        Timber.tag(tag).w(msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Timber.tag(tag).e(t, msg);
    }
}
