/*
 * Logs at info level under one fixed tag; String.valueOf turns a null message, as from an
 * exception without one, into "null".
 */
package com.telnonor.drugcontrol.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    private static final String TAG = "drugcontrol";

    public static void getLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
