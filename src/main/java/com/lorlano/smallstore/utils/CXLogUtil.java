/*
 * Logs at info and error levels under one shared tag that setLogTag replaces for all later i and e
 * calls, while d takes its tag per call.
 */
package com.lorlano.smallstore.utils;

import android.util.Log;

public class CXLogUtil {

    private static String logTag = "CXLog";

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static void i(String msg) {
        Log.i(logTag, msg);
    }

    public static void e(String msg) {
        Log.e(logTag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
