/*
 * Writes error-level log lines under one fixed tag; String.valueOf turns a null message into
 * "null".
 */
package com.dg11185.car.util;

import android.util.Log;

/**
 * 调试日志
 */
public class Logger {

    private static final String TAG = "car";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
