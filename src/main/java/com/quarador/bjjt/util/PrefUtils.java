/*
 * Typed get and set helpers over the private preferences file whose name Global supplies; each
 * call opens that file again through getSp. Writes use commit, which blocks until the data is on
 * disk and returns whether it worked, but these helpers drop that result.
 */
package com.quarador.bjjt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarador.android.Global;

/**
 * Reads and writes the app's preferences, in the same file UpdataAPK uses.
 */
public class PrefUtils {

    /**
     * The file name is read from Global on every call, so a changed name there takes effect on the
     * next call.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    /**
     * Removes the key whatever type its value has, not only strings.
     */
    public static void removeStringData(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }
}
