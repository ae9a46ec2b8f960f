/*
 * Thin wrapper over android.util.Log that logs every message at its level under the single tag
 * RaldenorSDK, so one logcat filter shows all SDK output.
 */
package com.raldenor.txsdk.utils;

import android.util.Log;

/**
 * 日志
 */
public class MyLogger {
    private static final String TAG = "RaldenorSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
