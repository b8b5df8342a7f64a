/*
 * Builds a rounded white dialog in code, with a title, a message and two buttons that all start
 * hidden, then lets setters show the parts a caller uses. builder must run first, because every
 * setter and show work on the views and the Dialog it creates. Setters return this so calls can be
 * chained. Each button's click handler closes the dialog before it calls the caller's listener,
 * and show decides whether the divider between the buttons appears.
 */
package com.quarador.bjjt.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

/**
 * A prompt with a title, a message and up to two buttons; each button closes it first.
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private TextView btn_neg;
    private TextView btn_pos;
    private View line_btn;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates every view and the Dialog; a setter called before this hits null fields and throws
     * NullPointerException.
     */
    public AlertDialog builder() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(UiUtil.dip2Px(8));
        layout.setBackgroundDrawable(bg);
        int pad = UiUtil.dip2Px(15);

        txt_title = new TextView(context);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setTextSize(18);
        txt_title.setTypeface(Typeface.DEFAULT_BOLD);
        txt_title.setTextColor(Color.BLACK);
        txt_title.setPadding(pad, pad, pad, 0);
        // The title, the message and both buttons start GONE, so a part that is never set takes no
        // room.
        txt_title.setVisibility(View.GONE);
        layout.addView(txt_title);

        txt_msg = new TextView(context);
        txt_msg.setGravity(Gravity.CENTER);
        txt_msg.setTextSize(16);
        txt_msg.setTextColor(Color.DKGRAY);
        txt_msg.setPadding(pad, pad, pad, pad);
        txt_msg.setVisibility(View.GONE);
        layout.addView(txt_msg);

        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // A one-pixel rule that separates the text from the button row.
        layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout btns = new LinearLayout(context);
        btns.setOrientation(LinearLayout.HORIZONTAL);
        btn_neg = newButton();
        line_btn = new View(context);
        line_btn.setBackgroundColor(Color.LTGRAY);
        btn_pos = newButton();
        // Weight 1 with zero width makes the two buttons share the row equally, and when one of
        // them is GONE the other takes the whole width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, UiUtil.dip2Px(45), 1);
        btns.addView(btn_neg, lp);
        // The vertical rule between the two buttons; show hides it unless both buttons are
        // visible.
        btns.addView(line_btn, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        btns.addView(btn_pos, new LinearLayout.LayoutParams(0, UiUtil.dip2Px(45), 1));
        layout.addView(btns);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The content is 85% of the screen width, for example 918 px on a screen 1080 px wide, and
        // as tall as its views need.
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    private TextView newButton() {
        TextView btn = new TextView(context);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(16);
        btn.setTextColor(Color.parseColor("#037BFF"));
        btn.setVisibility(View.GONE);
        return btn;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Passing false stops the back key from closing the dialog.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    /**
     * The caller's listener runs after the dialog is already closed and receives the clicked
     * button as v; with a null listener the click only closes the dialog.
     */
    private void setButton(TextView btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        // The divider shows only when both buttons were set; with a single button it would stand
        // alone at the edge of the row.
        line_btn.setVisibility(btn_neg.getVisibility() == View.VISIBLE
                && btn_pos.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
