/*
 * Converts density-independent sizes to pixels for views built in code.
 */
package quarador.phone.com.bjjt_henan.widget.androidpicker.common.util;

import android.content.Context;

public class ConvertUtils {

    /** dp to pixels, rounded. */
    public static int toPx(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds: 10dp at density 2.625 is 26.25, giving 26.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
