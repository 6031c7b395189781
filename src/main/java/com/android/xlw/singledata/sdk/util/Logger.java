/*
 * Wraps android.util.Log so that debug, info, warn and e write only while the static enabled flag
 * is true. The flag starts false, and since it is public, any caller can switch all SDK logging on
 * or off.
 */
package com.android.xlw.singledata.sdk.util;

import android.util.Log;

/**
 * 日志工具类，enabled为false时不输出
 */
public class Logger {

    public static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
