/*
 * Logs info messages under the tag bjjt only while Global is in debug mode; a null message logs as
 * "null".
 */
package com.quarador.bjjt.util;

import android.util.Log;

import com.quarador.android.Global;

public class LogUtils {
    private static final String TAG = "bjjt";

    public static void sf(String msg) {
        if (Global.getInstance().isDebugger()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
