/*
 * Shows a small loading dialog while a map activity runs for a result, and closes itself when that
 * result arrives or the dialog is cancelled. The constructor registers this view with MainActivity
 * for activity results, and OnDestroy removes it again. init shows the dialog and launches
 * TrafficMapActivity with the type and case number extras under request code RETURN.
 * activityReturnBitmap and the dialog's cancel listener both end in closeView, which dismisses the
 * dialog, releases this view, closes its form and, for type 1, returns MainActivity to its main
 * view. setAppCaseno must be called before init, which copies the value into the intent.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.util.Util;
import com.quarador.android.widget.LLinearLayoutView;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;

public class TravelServiceView extends LFView implements MainActivity.OnActivityReturnBitmap {
    private Context context = null;
    private View view = null;
    /**
     * Request code passed to startActivityForResult and compared in activityReturnBitmap; results
     * carrying any other request code are ignored.
     */
    private static final int RETURN = 2456;
    private String appCaseno;
    private Dialog progressDialog;
    private int type;//1表示关闭后返回主界面

    public TravelServiceView(Context context) {
        super(context);
        this.context = context;
        if (this.context instanceof MainActivity) {
            ((MainActivity) this.context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * With the one-argument constructor type stays 0, so closeView then skips the return to the
     * main view.
     */
    public TravelServiceView(Context context, int type) {
        this(context);
        this.type = type;
    }

    public void setAppCaseno(String appCaseno) {
        this.appCaseno = appCaseno;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter formParameter = new FormParameter();
        formParameter.setShowtitle(false);
        return formParameter;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        if (context != null) {
            // The form's content is only an empty View; the dialog is what the user actually sees.
            view = new View(context);
            initProgressDialog();
            // Touches outside are disabled, but the back key can still cancel the dialog, and that
            // closes the whole view the same way a returned result does.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeView();
                }
            });
            progressDialog.show();
            if (context instanceof MainActivity) {
                Intent intent = new Intent(context, TrafficMapActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("appcaseno", appCaseno);
                ((MainActivity) context).startActivityForResult(intent, RETURN);
            }
        }
    }

    /**
     * Builds the dialog content: a 30 dip indeterminate spinner above a white 14 sp caption with
     * 10 dip top padding, centred in a 100 by 100 dip box.
     */
    private void initProgressDialog() {
        progressDialog = new Dialog(context, R.style.dialog_style);
        progressDialog.setCanceledOnTouchOutside(false);
        LLinearLayoutView linearLayout = new LLinearLayoutView(context);
        linearLayout.setBackgroundColor(Color.parseColor("#55000000"), -10, -10, -10, -10, Util.dip2px(context, 5), 0, Color.parseColor("#55000000"));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.lcontainerview_anim_loading));
        int w = Util.dip2px(context, 30);
        linearLayout.addView(progressBar, w, w);

        TextView textView = new TextView(context);
        textView.setText("正在获取地理位置...");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, Util.dip2px(context, 10), 0, 0);
        linearLayout.addView(textView);

        int widthDialog = Util.dip2px(context, 100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthDialog, widthDialog);
        progressDialog.setContentView(linearLayout, params);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        // Both references are cleared before unregistering; closeView checks progressDialog for
        // null before dismissing, so the cleared reference is handled there.
        progressDialog = null;
        view = null;
        super.OnDestroy();
        if (this.context instanceof MainActivity) ((MainActivity) this.context).removeOnActivityReturnBitmap(this);
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        if (requestCode == RETURN) {
            closeView();
        }
    }

    private void closeView() {
        // Dismissing must happen first, because OnDestroy below drops the dialog reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        OnDestroy();
        closeForm();
        if (type == 1) {
            ((MainActivity) context).backToMainView();
        }
    }
}
