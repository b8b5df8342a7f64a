/*
 * Shared UI helpers that show toasts, turn dp into pixels with the system display metrics, show a
 * loading box, ask for confirmation through AlertDialog, and drop a list under a view using
 * AbstractSpinerAdapter inside a PopupWindow. Each helper that shows something does so at once.
 * showProcessDialog returns its Dialog so the caller can close it later.
 */
package com.quarador.bjjt.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.ui.AlertDialog;
import com.quarador.bjjt_lib.R;

import java.util.List;

public class UiUtil {

    public static void showToast(Context context, String msg) {
        // A null context or an empty message shows nothing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static int dip2Px(int dp) {
        // Uses the system resources, so no Context is needed; for example 15 dp at density 2.75
        // gives (int)(41.25 + 0.5) = 41 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Screen width and height in pixels.
     */
    public static int[] getWindow() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * A shown, not cancelable-by-touch loading box with the given text.
     */
    public static Dialog showProcessDialog(Context context, String text) {
        Dialog processDialog = new Dialog(context, R.style.dialog_style);
        // Only touches outside the box are blocked; the back key can still cancel it.
        processDialog.setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#55000000"));
        bg.setCornerRadius(dip2Px(5));
        layout.setBackgroundDrawable(bg);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        // A 30 by 30 dp spinner sits above the text.
        layout.addView(bar, dip2Px(30), dip2Px(30));

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(0, dip2Px(10), 0, 0);
        layout.addView(textView);

        // The box is a fixed 100 by 100 dp whatever the text length.
        processDialog.setContentView(layout, new LinearLayout.LayoutParams(dip2Px(100), dip2Px(100)));
        processDialog.show();
        return processDialog;
    }

    /**
     * Two-button prompt: 取消 runs cancel, 确定 runs confirm; both close it.
     */
    public static void showDialog(Context context, String msg, View.OnClickListener cancel, View.OnClickListener confirm) {
        AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle("提示");
        dialog.setMsg(msg);
        dialog.setNegativeButton("取消", cancel);
        dialog.setPositiveButton("确定", confirm);
        // Neither the back key nor a touch outside closes this prompt, so the user has to pick a
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Drops a list of the texts under anchor; a pick closes it and calls back with its position and
     * the anchor. With matchWidth the list is as wide as the anchor.
     */
    public static void showSelectPopWindow(Context context, List<String> lists,
                                           final AbstractSpinerAdapter.IOnItemSelectListener listener,
                                           final View anchor, boolean matchWidth) {
        // A null or empty list shows nothing and never calls the listener.
        if (lists == null || lists.isEmpty()) {
            return;
        }
        // An empty anonymous subclass is enough here, because the base class already implements
        // every adapter method.
        AbstractSpinerAdapter<String> adapter = new AbstractSpinerAdapter<String>(context) {
        };
        adapter.refreshData(lists);
        ListView listView = new ListView(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(1, Color.LTGRAY);
        listView.setBackgroundDrawable(bg);
        listView.setAdapter(adapter);

        // The anchor's width is 0 until it has been laid out, and in that case the list wraps its
        // content instead.
        int width = matchWidth && anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // More than six entries cap the list at half the screen height, for example 960 px on a
        // 1920 px screen, and the list scrolls; six or fewer wrap their content.
        int height = lists.size() > 6 ? getWindow()[1] / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(listView, width, height, true);
        // A non-null background lets a touch outside close the window on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes before the listener runs, and the listener gets the list
                // position and the anchor, not the row view.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(position, anchor);
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }
}
