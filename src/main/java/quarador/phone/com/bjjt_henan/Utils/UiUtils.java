/*
 * Builds and shows modal dialogs: two-button and one-button HeNanDialog prompts, plus a small
 * spinner dialog with a caption. Static fields remember the most recent single-button dialog and
 * the most recent caption TextView. So missDialog and changeText act on whatever the last
 * showSingleDialog or showProcessDialogPro call created, and they need such a call to have
 * happened first. The HeNanDialog prompts are non-cancellable and the spinner ignores outside
 * touches, so callers close them, usually through the returned object.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.util.Util;
import com.quarador.android.widget.LLinearLayoutView;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.widget.HeNanDialog;

public class UiUtils {
    private static TextView textView;
    private static HeNanDialog dialog1;

    public static HeNanDialog showDialog(Context context, Integer ResourceId, String title, String content,
                                         String leftStr, String rightStr, View.OnClickListener leftClick, View.OnClickListener rightClick) {
        HeNanDialog dialog;
        // A null icon id selects the constructor without an image.
        if (ResourceId != null) {
            dialog = new HeNanDialog(context, ResourceId).builder();
        } else {
            dialog = new HeNanDialog(context).builder();
        }
        // The title is stored but hidden by the next call, so only the message is shown.
        dialog.setTitle(title);
        dialog.setShowTitle(false);
        dialog.setShowEditText(false);
        dialog.setMsg(content);
        dialog.setNegativeButton(leftStr, leftClick);
        dialog.setPositiveButton(rightStr, rightClick);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static HeNanDialog showSingleDialog(Context context, Integer ResourceId, String content, String login,View.OnClickListener rightClick) {
        // Each call replaces the remembered dialog, so missDialog closes only the latest one. An
        // earlier dialog must be dismissed through its returned reference.
        dialog1 = null;
        if (ResourceId != null) {
            dialog1 = new HeNanDialog(context, ResourceId).builder();
        } else {
            dialog1 = new HeNanDialog(context).builder();
        }
        dialog1.setTitle("提示");
        dialog1.setShowTitle(false);
        dialog1.setShowEditText(false);
        dialog1.setMsg(content);
        dialog1.setPositiveButton(login, rightClick);
        dialog1.setCancelable(false);
        dialog1.show();
        return dialog1;
    }

    public static void missDialog(){
        dialog1.dismiss();
    }

    //基础样式 带button
    public static HeNanDialog showDialog(Context context, String content,
                                         View.OnClickListener leftClick, View.OnClickListener rightClick) {
        // Supplies no icon, the default prompt title and the default cancel and confirm labels.
        return showDialog(context, null, "提示", content, "取消", "确定", leftClick, rightClick);
    }

    public static Dialog showProcessDialogPro(Context context, String text) {
        Dialog processDialog = new Dialog(context, R.style.dialog_style);
        processDialog.setCanceledOnTouchOutside(false);// 点击外部不取消
        LLinearLayoutView dialogView = new LLinearLayoutView(context);
        // #55000000 is black at about one-third opacity (0x55 = 85 of 255), so the screen behind
        // stays visible.
        dialogView.setBackgroundColor(Color.parseColor("#55000000"), -10, -10,
                -10, -10, Util.dip2px(context, 5), 0,
                Color.parseColor("#55000000"));
        dialogView.setGravity(Gravity.CENTER);
        dialogView.setOrientation(LinearLayout.VERTICAL);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);

        bar.setIndeterminateDrawable(context.getResources().getDrawable(
                R.drawable.lcontainerview_anim_loading));

        int w = Util.dip2px(context, 30);
        dialogView.addView(bar, w, w);

        // Kept statically so changeText can update the caption while the dialog shows; each new
        // progress dialog takes over this reference.
        textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, Util.dip2px(context, 10), 0, 0);
        dialogView.addView(textView);

        // The dialog is a 100 dp square holding a 30 dp spinner, with the caption 10 dp below it.
        int widthDialog = Util.dip2px(context, 100);
        android.widget.LinearLayout.LayoutParams dialogLP = new android.widget.LinearLayout.LayoutParams(
                widthDialog, widthDialog);

        processDialog.setContentView(dialogView, dialogLP);

        processDialog.show();
        return processDialog;
    }

    public static void changeText(String text) {
        textView.setText(text);
    }
}
