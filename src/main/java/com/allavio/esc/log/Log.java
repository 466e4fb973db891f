/*
 * Thin wrapper over android.util.Log with one fixed tag: e logs at error level, logcat at debug
 * level.
 */
package com.allavio.esc.log;

/**
 * The library's logcat output.
 */
public class Log {
    private static final String TAG = "AllavioEsc";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void logcat(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
