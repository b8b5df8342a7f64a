package com.quarador.android.util;

import android.content.Context;

/**
 * Values of a named shared preferences file.
 */
public class PreferenceUtils {

    public static String getPrefString(String spName, int mode, Context context, String key, String def) {
        return context.getSharedPreferences(spName, mode).getString(key, def);
    }
}
