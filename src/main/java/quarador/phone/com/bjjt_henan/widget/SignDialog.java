/*
 * Shows a check-in dialog 80% of the screen wide, with two reward texts highlighted in green, a
 * grid fed by SignAdapter and a consecutive-day counter set through setSignDay. The confirm button
 * sends the current time, the application's getKckpName value and its token through ApiImpI.sign
 * while a progress dialog is up. The close icon only dismisses. On success the server's redes
 * message is toasted, and the dialog closes only when restate is "1"; any other state leaves it
 * open for another try.
 */
package quarador.phone.com.bjjt_henan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.SignAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

/**
 * 签到Dialog
 */
public class SignDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private Button signBtn;
    private GridView gridView;
    private SignAdapter adapter;
    private TextView countTV;
    private ImageView deleteIV;
    private BaseApplication mApplication;

    /**
     * Builds the whole dialog first, so the counter view and adapter exist when the day value is
     * applied.
     */
    public SignDialog(Context context, String sign) {
        this(context);
        setSignDay(sign);
    }

    public SignDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        mContext = context;
        // The context must be a MainActivity, or this cast throws; mApplication later supplies the
        // user value and token that sign sends.
        mApplication = ((MainActivity) context).getAppData();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sign, null);
        initViews(view);
        setContentView(view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the int cast drops any
        // fraction.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
    }

    /**
     * The value is inserted as given, so "5" shows 已连续签到5天 and null shows the text "null"; the
     * adapter receives the same string.
     */
    public void setSignDay(String val) {
        if (countTV != null) {
            countTV.setText("已连续签到" + val + "天");
        }
        if (adapter != null) {
            adapter.setSignDay(val);
        }
    }

    /**
     * mContext must already be assigned, since both the adapter and the green color are taken from
     * it.
     */
    private void initViews(View view) {
        TextView scoreTV = (TextView) view.findViewById(R.id.dialog_tv_score);
        TextView dateTV = (TextView) view.findViewById(R.id.dialog_tv_date);
        countTV = (TextView) view.findViewById(R.id.dialog_tv_count);
        signBtn = (Button) view.findViewById(R.id.dialog_btn_confirm);
        gridView = (GridView) view.findViewById(R.id.dialog_gv);
        deleteIV = (ImageView) view.findViewById(R.id.dialog_iv_delete);

        adapter = new SignAdapter(mContext);
        gridView.setAdapter(adapter);

        signBtn.setOnClickListener(this);
        deleteIV.setOnClickListener(this);

        int color = mContext.getResources().getColor(R.color.green);
        scoreTV.setText(CommontUtils.changeStrColor("每日签到送5积分，", "5", color));
        dateTV.setText(CommontUtils.changeStrColor("连续签满3天/7天再送10/20积分", "3天/7天", color));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_iv_delete:
                dismiss();
                break;

            case R.id.dialog_btn_confirm:
                sign();
                break;
        }
    }

    /**
     * 签到
     */
    private void sign() {
        String time = CommontUtils.getNowTime();
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext.getApplicationContext()).sign(time, uid, token,
                new ApiImpI.RequestCallBack() {
                    @Override
                    public void onError(String error) {
                        // The progress dialog is closed on both paths; an empty error message
                        // closes it without a toast.
                        DialogUtils.closeDialog();
                        if (!TextUtils.isEmpty(error)) {
                            UiUtil.showToast(mContext, error);
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        DialogUtils.closeDialog();
                        // If the user closed the dialog before the reply arrived, only the
                        // progress dialog is closed and the reply is ignored.
                        if (isShowing()) {
                            // The cast assumes ApiImpI passes an EntityBean to onSuccess.
                            EntityBean bean = (EntityBean) obj;
                            String redes = bean.getString("redes");
                            UiUtil.showToast(mContext, redes);
                            if (TextUtils.equals(bean.getString("restate"), "1")) {
                                dismiss();
                            }
                        }
                    }
                });
    }
}
