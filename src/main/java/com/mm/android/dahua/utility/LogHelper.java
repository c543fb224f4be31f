/*
 * Passes tag, message and throwable unchanged to Android's info and debug logs.
 */
package com.mm.android.dahua.utility;

import android.util.Log;

public class LogHelper {
    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }
}
