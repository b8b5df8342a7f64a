package com.quarador.android.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Screen measures and bitmap sizing.
 */
public class Util {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Scales the bitmap down to the given width, keeping its proportions.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.getWidth() <= width)
            return bitmap;
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
