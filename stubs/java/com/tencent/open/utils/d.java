// Stand-in for internals of the Tencent QQ open SDK (not served): the app context the SDK was created with.
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public class d {
    private static Context sContext;

    public static void a(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /** Name of this process, or null before the SDK was created. */
    public static String b() {
        return sContext == null ? null : sContext.getApplicationInfo().processName;
    }

    /** Private files folder of the app. */
    public static File c() {
        return sContext == null ? null : sContext.getFilesDir();
    }
}
