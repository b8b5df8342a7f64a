/*
 * Holds one app-wide loading dialog in a static field. showDialog reuses it while it belongs to
 * the same live Activity and otherwise builds a new one through UiUtil. closeDialog hides it, and
 * destroyDialog also drops the reference.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.quarador.bjjt.util.UiUtil;

/**
 * @说明:加载滚动条
 */

public class DialogUtils {
    private static Dialog process_dialog;

    public static void showDialog(Context mContext) {
        // A new dialog is built when none exists, its Activity is finishing or it belongs to another
        // context; otherwise the existing one is shown again.
        boolean isFinish = checkContextFinish(process_dialog)
                && ((ContextWrapper) process_dialog.getContext()).getBaseContext() == mContext;
        if (!isFinish) {
            process_dialog = null;
            process_dialog = UiUtil.showProcessDialog(mContext, "加载数据中...");
        }
        if (!process_dialog.isShowing()) {
            process_dialog.show();
        }
    }
    /**
     * Returns true only when the dialog exists and its base context is an Activity that is not
     * finishing; any other base context makes the cast throw.
     */
    public static boolean  checkContextFinish(Dialog dialog){
        if (dialog != null) {
            ContextWrapper cw = (ContextWrapper) dialog.getContext();
            if (cw != null) {
                Activity context = (Activity) cw.getBaseContext();
                if (context != null && !context.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void closeDialog() {
        if (process_dialog != null && process_dialog.isShowing()) {
            process_dialog.dismiss();
        }
    }
    public static void destroyDialog() {
        closeDialog();
        // Clearing the field lets the next showDialog build a new dialog and releases the Activity
        // the old one held.
        process_dialog = null;
    }
}
