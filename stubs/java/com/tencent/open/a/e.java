// Stand-in for internals of the Tencent QQ open SDK (not served): hands log lines on to logcat.
package com.tencent.open.a;

import android.util.Log;

public class e {
    public static final e a = new e();

    public void b(int level, Thread thread, long time, String tag, String message, Throwable tr) {
        int priority = level == 1 ? Log.VERBOSE : level == 2 ? Log.DEBUG : level == 8 ? Log.WARN
                : level == 16 ? Log.ERROR : Log.INFO;
        Log.println(priority, tag, message + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
    }
}
