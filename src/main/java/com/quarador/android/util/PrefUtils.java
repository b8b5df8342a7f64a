/*
 * Reads and writes booleans and ints in the private "config" shared preferences file; each call
 * opens that file again through sp.
 */
package com.quarador.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the "config" shared preferences.
 */
public class PrefUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, so a read right after a set already sees the new
        // value from memory.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
