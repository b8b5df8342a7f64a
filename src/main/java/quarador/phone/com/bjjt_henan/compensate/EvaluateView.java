/*
 * Builds a service-rating form for one claim case, identified by appcaseno. init inflates the
 * layout and wires the back and submit buttons. refresh then asks the server for the case's
 * service-center id. On success, initViews either adds a second group of rating bars for the
 * service center or labels the single group as an overall rating. Submitting reads three ratings
 * per group, sends them with the trimmed review text and an isonline flag of "0" or "1", and on
 * success opens a dialog that leads to the feedback form. OnDestroy clears mView, and every server
 * callback checks mView before touching the UI.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.bindinginformation.FeedBackView;

/**
 * 评价
 */

public class EvaluateView extends LFView implements View.OnClickListener {

    private Button commitBtn;
    private EditText contentET;
    private Context mContext;
    /**
     * fView is the first rating group and is always present after init. sView is set only when
     * centerid is non-empty, by inflating the ViewStub.
     */
    private View mView, fView, sView;
    /**
     * centerid stays null until refresh succeeds. Its emptiness decides both how many rating
     * groups are shown and which fields are submitted.
     */
    private String appcaseno, centerid;
    private BaseApplication mApplication;

    public EvaluateView(Context context, String appcaseno) {
        super(context);
        this.mContext = context;
        this.appcaseno = appcaseno;
        // The context must be a MainActivity, otherwise this cast throws ClassCastException; the
        // application data supplies the user name and token for both requests.
        mApplication = ((MainActivity) mContext).getAppData();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // The framework title is hidden because the layout supplies its own title text and back
        // button.
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // Inflated without a parent. Every later lookup searches inside mView, so init must run
        // before initViews, getRates or the submit handler.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_evaluate, null);
        if (mView != null) {
            ((TextView) mView.findViewById(R.id.tv_title)).setText("服务评价");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OnDestroy runs before closeForm so the submit listener is detached and mView
                    // is nulled; any request still pending then skips its UI work.
                    OnDestroy();
                    closeForm();
                }
            });
            fView = mView.findViewById(R.id.evaluate_layout);
            initRateViews(fView);
            contentET = (EditText) mView.findViewById(R.id.evaluate_et);
            commitBtn = (Button) mView.findViewById(R.id.evaluate_btn);
            // Submitting is allowed straight away, before refresh returns. A submit at that point
            // sends a null centerid and isonline "1".
            setEvent(true);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // With a center id, the stub is inflated into a second group and the two groups get
        // separate labels. The stub replaces itself on inflate, so sView keeps the only reference
        // to the inflated group.
        if (!TextUtils.isEmpty(centerid)) {
            ViewStub viewStub = (ViewStub) mView.findViewById(R.id.evaluate_vs);
            sView = viewStub.inflate();
            initRateViews(sView);
            initInfoViews(fView, new String[]{"在线理赔", "理赔效率", "服务态度"});
            initInfoViews(sView, new String[]{"服务中心", "服务态度", "维修服务"});
        } else {
            initInfoViews(fView, new String[]{"总体评价", "理赔效率", "服务态度"});
        }
    }

    /**
     * 设置监听事件
     */
    private void setEvent(boolean flag) {
        if (commitBtn != null) {
            // Passing false clears the listener, so the button no longer holds a reference to this
            // view.
            commitBtn.setOnClickListener(!flag ? null : this);
        }
    }

    /**
     * 初始化信息视图，设置名称
     *
     * @param v
     * @param infos
     */
    private void initInfoViews(View v, String[] infos) {
        // infos must have at least three entries: index 0 labels the overall bar, 1 the efficiency
        // bar and 2 the service bar of the group v.
        TextView titleTV = (TextView) v.findViewById(R.id.evaluate_tv_title);
        titleTV.setText(infos[0]);
        TextView efficTV = (TextView) v.findViewById(R.id.evaluate_tv_effic);
        efficTV.setText(infos[1]);
        TextView serviceTV = (TextView) v.findViewById(R.id.evaluate_tv_service);
        serviceTV.setText(infos[2]);
    }

    /**
     * 初始化评分控件
     */
    private void initRateViews(View v) {
        RatingBar allRBar = (RatingBar) v.findViewById(R.id.evaluate_rb_all);
        CommontUtils.setRatingBarHeight(mContext, allRBar, R.mipmap.ratingbar_select);
        RatingBar efficRBar = (RatingBar) v.findViewById(R.id.evaluate_rb_effic);
        CommontUtils.setRatingBarHeight(mContext, efficRBar, R.mipmap.ratingbar_select);
        RatingBar serviceRBar = (RatingBar) v.findViewById(R.id.evaluate_rb_service);
        CommontUtils.setRatingBarHeight(mContext, serviceRBar, R.mipmap.ratingbar_select);
    }

    /**
     * 获取评分，未评分的项按5分计
     *
     * @return
     */
    private float[] getRates(View v) {
        // Returns {all, effic, service}. Any rating below 1, including an untouched bar at 0,
        // counts as 5; for example, 0, 3.5 and 0.5 become 5, 3.5 and 5.
        float[] rates = new float[3];
        RatingBar allRBar = (RatingBar) v.findViewById(R.id.evaluate_rb_all);
        float all = allRBar.getRating();
        if (all < 1) all = 5;
        rates[0] = all;
        RatingBar efficRBar = (RatingBar) v.findViewById(R.id.evaluate_rb_effic);
        float effic = efficRBar.getRating();
        if (effic < 1) effic = 5;
        rates[1] = effic;
        RatingBar serviceRBar = (RatingBar) v.findViewById(R.id.evaluate_rb_service);
        float service = serviceRBar.getRating();
        if (service < 1) service = 5;
        rates[2] = service;
        return rates;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evaluate_btn:
                EntityBean bean = new EntityBean();
                // May be null if refresh has not yet succeeded; the server then sees no center.
                bean.set("centerid", centerid);
                bean.set("review", contentET.getText().toString().trim());
                // First-group scores map to totalscore, cpspeed and dsreasonable in that order.
                float[] fRates = getRates(fView);
                bean.set("totalscore", fRates[0]);
                bean.set("cpspeed", fRates[1]);
                bean.set("dsreasonable", fRates[2]);
                String isonline;
                // This is the same test as in initViews. centerid is assigned just before
                // initViews runs, so sView exists whenever this branch is taken.
                if (!TextUtils.isEmpty(centerid)) {
                    float[] sRates = getRates(sView);
                    // Second-group scores map to cpcscore, handlespeed and environment.
                    bean.set("cpcscore", sRates[0]);
                    bean.set("handlespeed", sRates[1]);
                    bean.set("environment", sRates[2]);
                    isonline = "0";
                } else { // 在线理赔
                    isonline = "1";
                }
                final String uid = mApplication.getKckpName();
                final String token = mApplication.getToken();
                // The progress dialog opened here is closed in both the error and success
                // callbacks.
                DialogUtils.showDialog(mContext);
                ApiImpI.getInstance(mContext).submitEvaluation(appcaseno, bean, isonline, uid, token, new ApiImpI.RequestCallBack() {
                    @Override
                    public void onError(String msg) {
                        DialogUtils.closeDialog();
                        if (!TextUtils.isEmpty(msg))
                            UiUtil.showToast(mContext, msg);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        DialogUtils.closeDialog();
                        // A null mView means the form was destroyed while the request was pending,
                        // so nothing is shown.
                        if (mView != null) {
                            EntityBean bean = (EntityBean) result;
                            // A restate of "1" means success. Otherwise the server's redes text is
                            // shown, but only if it is non-empty.
                            if (TextUtils.equals(bean.getString("restate"), "1")) {
                                showReportDialog();
                            } else {
                                String redes = bean.getString("redes");
                                if (!TextUtils.isEmpty(redes))
                                    UiUtil.showToast(mContext, redes);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showReportDialog() {
        // The report button dismisses the dialog and opens FeedBackView. dismiss does not fire the
        // cancel listener, so only back or an outside touch returns to the main view.
        final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        View view = View.inflate(mContext, R.layout.dialog_evaluatesuccess, null);
        view.findViewById(R.id.dialog_btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FeedBackView view = new FeedBackView(mContext, true);
                FrameworkManager.getInstance().showNewForm(mContext, view);
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // For example, a 1080-pixel-wide screen gives an 864-pixel-wide dialog.
        p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { // 取消时返回主界面
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) mContext).backToMainView();
            }
        });
        dialog.show();
    }

    @Override
    public void refresh() {
        // 获取服务中心id
        final String uid = mApplication.getKckpName();
        final String token = mApplication.getToken();
        DialogUtils.showDialog(mContext);
        // Requests the center id for this case. The outcome decides the layout built by initViews.
        ApiImpI.getInstance(mContext.getApplicationContext()).getCenterid(appcaseno, uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String msg) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(msg))
                    UiUtil.showToast(mContext, msg);
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                if (mView != null) {
                    EntityBean bean = (EntityBean) result;
                    // Both a restate of "1" and a non-null data bean are required. The center id
                    // is stored before initViews, which reads it to choose between one and two
                    // rating groups.
                    if (TextUtils.equals(bean.getString("restate"), "1") && bean.getBean("data") != null) {
                        EntityBean data = bean.getBean("data");
                        centerid = data.getString("centerid");
                        initViews();
                    } else {
                        String redes = bean.getString("redes");
                        if (!TextUtils.isEmpty(redes))
                            UiUtil.showToast(mContext, redes);
                    }
                }
            }
        });
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        // The submit listener is detached and the view dropped after the framework teardown.
        super.OnDestroy();
        setEvent(false);
        mView = null;
    }
}
