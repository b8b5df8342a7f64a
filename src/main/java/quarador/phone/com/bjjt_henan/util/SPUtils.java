/*
 * Reads and writes strings in the private "config" SharedPreferences file. apply() saves to disk
 * in the background, but a read in the same process right afterwards already returns the new
 * value.
 */
package quarador.phone.com.bjjt_henan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedStringData(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setSharedStringData(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
