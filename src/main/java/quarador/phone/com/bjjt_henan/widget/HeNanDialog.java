/*
 * Builder-style wrapper around a Dialog inflated from dialog_henan. builder() must run first,
 * because every setter and show() use the views it creates. The setters return this, so calls can
 * chain. They fill in the title, message, optional input field and buttons, and record which parts
 * to show. show() applies that visibility. Both buttons route through dismissing(), so a tap runs
 * the caller's listener and then closes the dialog.
 */
package quarador.phone.com.bjjt_henan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import quarador.phone.com.bjjt_henan.R;

/**
 * Message dialog with an optional icon, title and input, and one or two buttons; a button runs
 * its listener and closes the dialog.
 */
public class HeNanDialog {
    private Context context;
    /**
     * 0 means no icon; any other resource ID is shown when builder() runs.
     */
    private int iconId;
    private Dialog dialog;
    private ImageView iconIV;
    private TextView titleTV;
    private TextView msgTV;
    private EditText editText;
    private TextView negBtn;
    private TextView posBtn;
    private View lineView;
    private boolean showTitle = true;
    /**
     * Each button is hidden unless its setter was called; show() reads these flags.
     */
    private boolean showNeg = false;
    private boolean showPos = false;

    public HeNanDialog(Context context) {
        this(context, 0);
    }

    public HeNanDialog(Context context, int iconId) {
        this.context = context;
        this.iconId = iconId;
    }

    public HeNanDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_henan, null);
        iconIV = (ImageView) view.findViewById(R.id.henan_dialog_iv_icon);
        titleTV = (TextView) view.findViewById(R.id.henan_dialog_tv_title);
        msgTV = (TextView) view.findViewById(R.id.henan_dialog_tv_msg);
        editText = (EditText) view.findViewById(R.id.henan_dialog_et);
        negBtn = (TextView) view.findViewById(R.id.henan_dialog_btn_neg);
        posBtn = (TextView) view.findViewById(R.id.henan_dialog_btn_pos);
        lineView = view.findViewById(R.id.henan_dialog_line);
        if (iconId != 0) {
            iconIV.setImageResource(iconId);
            iconIV.setVisibility(View.VISIBLE);
        }
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is 85% of the screen, so a 1080 px wide display gives 918 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setAttributes(lp);
        return this;
    }

    public HeNanDialog setTitle(String title) {
        titleTV.setText(title);
        return this;
    }

    public HeNanDialog setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public HeNanDialog setShowEditText(boolean showEditText) {
        editText.setVisibility(showEditText ? View.VISIBLE : View.GONE);
        return this;
    }

    public HeNanDialog setMsg(String msg) {
        msgTV.setText(msg);
        return this;
    }

    public HeNanDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public HeNanDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNeg = true;
        // Empty or null text falls back to "取消"; the positive button falls back to "确定" the same
        // way.
        negBtn.setText(TextUtils.isEmpty(text) ? "取消" : text);
        negBtn.setOnClickListener(dismissing(listener));
        return this;
    }

    public HeNanDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPos = true;
        posBtn.setText(TextUtils.isEmpty(text) ? "确定" : text);
        posBtn.setOnClickListener(dismissing(listener));
        return this;
    }

    /** The button's action, after which the dialog closes. */
    private View.OnClickListener dismissing(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A null listener still closes the dialog.
                    listener.onClick(v);
                }
                dismiss();
            }
        };
    }

    public void show() {
        // The title is hidden when showTitle is false or no title text was set.
        titleTV.setVisibility(showTitle && !TextUtils.isEmpty(titleTV.getText()) ? View.VISIBLE : View.GONE);
        if (!showNeg && !showPos) {
            // With neither button set, a default "确定" button is added that only closes, so the
            // dialog always has a way out.
            setPositiveButton(null, null);
        }
        negBtn.setVisibility(showNeg ? View.VISIBLE : View.GONE);
        posBtn.setVisibility(showPos ? View.VISIBLE : View.GONE);
        // The divider between the buttons appears only when both are shown.
        lineView.setVisibility(showNeg && showPos ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        // Safe to call before builder() or on a closed dialog: both cases are skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
