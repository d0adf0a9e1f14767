/*
 * Static helpers that write to the Android log under the tag infoc: debug for plain messages,
 * warnings for warn, and error with stack trace for throwables.
 */
package com.cm.base.infoc.util;

import android.util.Log;

/**
 * 日志工具类，通过android.util.Log输出
 */
public final class Logger {
    private static final String TAG = "infoc";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
