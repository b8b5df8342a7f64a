/*
 * Shows one service center's details and lets the user call it, open its comments, pick it for a
 * case and then complete the binding. init inflates the layout, fills it from the EntityBean
 * passed in and wires the clickable views through setEvent; OnDestroy unwires them and drops
 * mView. The network callbacks check mView, so replies that arrive after the form is gone do no UI
 * work. Tapping the address icon or the navigate button opens a confirm dialog, and its OK button
 * sends the center to the server through sendMsg; on success a map app opens toward the center and
 * backBtn appears. Tapping backBtn calls bindServiceCenter, which on success either opens the
 * report form with infoBeans or broadcasts message 24 and closes.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.compensate.IntentInsuranceReportView;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

/**
 * 附近服务中心详情
 */
public class ServiceCenterDetailView extends LFView implements View.OnClickListener
{
    /**
     * Inflated root view; null before init and after OnDestroy, and both request callbacks use
     * that null to skip late replies.
     */
    private View mView;
    /**
     * Center record; the keys read here are picture, centername, number, score, centeraddress,
     * centerphone, centernote, centerid, gisp_x and gisp_y.
     */
    private EntityBean dataBean;
    private Context mContext;
    private ImageView phoneIV, addressIV;
    private TextView countTV;
    private Button navBtn;
    private Button backBtn;
    /**
     * Case number sent with both server requests and passed on to the report form.
     */
    private String appcaseno;
    /**
     * Null when built with the three-argument constructor; whether it is null decides what a
     * successful bind does next.
     */
    private EntityBean[] infoBeans;
    private String isSingle;
    /**
     * Built on the first showReportDialog call and reused after that.
     */
    private PromptDialog dialog;

    /**
     * Leaves infoBeans and isSingle null, so a successful bind ends by broadcasting finishservice
     * and closing instead of opening the report form.
     */
    public ServiceCenterDetailView(Context context, EntityBean entityBean, String appcaseno)
    {
        super(context);
        this.mContext = context;
        this.dataBean = entityBean;
        this.appcaseno = appcaseno;
    }

    /**
     * Carries the case data needed to open the report form once binding succeeds; isSingle is only
     * passed through.
     */
    public ServiceCenterDetailView(Context context, EntityBean entityBean, String appcaseno, EntityBean[] infoBeans, String isSingle)
    {
        super(context);
        this.mContext = context;
        this.dataBean = entityBean;
        this.appcaseno = appcaseno;
        this.infoBeans = infoBeans;
        this.isSingle = isSingle;
    }

    @Override
    public FormParameter getFormParameter()
    {
        FormParameter fp = new FormParameter();
        // Hides the framework title bar, since the layout has its own back button.
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView()
    {
        return mView;
    }

    @Override
    public void init()
    {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_servicecenter_detail, null);
        if (mView != null)
        {
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Unhooks listeners and clears mView before closing, so pending request
                    // callbacks see null and stop.
                    ServiceCenterDetailView.this.OnDestroy();
                    ServiceCenterDetailView.this.closeForm();
                }
            });

            ImageView iconIV = (ImageView) mView.findViewById(R.id.centerdetail_iv_img);
            TextView nameTV = (TextView) mView.findViewById(R.id.centerdetail_tv_name);
            TextView rateTV = (TextView) mView.findViewById(R.id.centerdetail_tv_rate);

            TextView phoneTV = (TextView) mView.findViewById(R.id.centerdetail_tv_phone);
            phoneIV = (ImageView) mView.findViewById(R.id.centerdetail_iv_phone);

            TextView addressTV = (TextView) mView.findViewById(R.id.centerdetail_tv_address);
            addressIV = (ImageView) mView.findViewById(R.id.centerdetail_iv_address);

            TextView infoTV = (TextView) mView.findViewById(R.id.centerdetail_tv_info);
            navBtn = (Button) mView.findViewById(R.id.centerdetail_btn_nav);
            countTV = (TextView) mView.findViewById(R.id.centerdetail_tv_count);
            // backBtn completes the binding rather than going back; sendMsg makes it visible after
            // a successful request with coordinates.
            backBtn = (Button) mView.findViewById(R.id.centerdetail_btn_back);
            //设置监听
            setEvent(true);
            //加载数据
            String url = dataBean.getString("picture");
            // A missing or empty picture value leaves the layout's own image in place.
            if (!TextUtils.isEmpty(url))
            {
                ImageLoader.getInstance().displayImage(url, iconIV, CommontUtils.getOptions());
            }

            nameTV.setText(dataBean.getString("centername", ""));
            // number defaults to 0, so a center without the key shows 0 in front of the comment
            // label.
            countTV.setText(dataBean.getString("number", "0") + "条评论");
            rateTV.setText(dataBean.getString("score", "0.0"));
            addressTV.setText(dataBean.getString("centeraddress", ""));
            phoneTV.setText(dataBean.getString("centerphone", ""));
            infoTV.setText(dataBean.getString("centernote", ""));
            // Lets long notes scroll inside the TextView.
            infoTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    /**
     * Sets this class as the click handler when flag is true and clears the handlers when false;
     * the null checks let OnDestroy call it even if init never found the views.
     */
    private void setEvent(boolean flag)
    {
        if (phoneIV != null)
        {
            phoneIV.setOnClickListener(flag ? this : null);
        }

        if (addressIV != null)
        {
            addressIV.setOnClickListener(flag ? this : null);
        }

        if (navBtn != null)
        {
            navBtn.setOnClickListener(flag ? this : null);
        }

        if (countTV != null)
        {
            countTV.setOnClickListener(flag ? this : null);
        }

        if (backBtn != null)
        {
            backBtn.setOnClickListener(flag ? this : null);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Both the address icon and the navigate button ask for confirmation first; navigation
            // starts only after the server accepts the center.
            case R.id.centerdetail_iv_address:
            case R.id.centerdetail_btn_nav:
                showReportDialog();
                break;

            case R.id.centerdetail_iv_phone:
                // Read without a default, so a missing number takes the toast branch rather than
                // dialing.
                String phone = dataBean.getString("centerphone");
                if (TextUtils.isEmpty(phone))
                {
                    UiUtil.showToast(mContext, "电话号码有误！");
                } else
                {
                    checkPhone(phone);
                }
                break;

            case R.id.centerdetail_tv_count:
                // Comments are loaded by centerid in a new form stacked over this one.
                CommentView cView = new CommentView(mContext, dataBean.getString("centerid"));
                FrameworkManager.getInstance().showNewForm(mContext, cView);
                break;
            case R.id.centerdetail_btn_back:
                bindServiceCenter();
                break;

            default:
                break;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy()
    {
        super.OnDestroy();
        // Unhooks listeners before mView is dropped; the view fields themselves are kept, so
        // setEvent still reaches them.
        setEvent(false);
        mView = null;
    }

    private void checkPhone(String phone)
    {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        mContext.startActivity(intent);
    }

    private void startNavApp(LatLng latLng)
    {
        try
        {
            // Latitude goes first, e.g. LatLng(34.75, 113.62) gives location=34.75,113.62.
            String location = latLng.latitude + "," + latLng.longitude;
            Intent intent = new Intent();
            // Implicit intent with no package; if nothing handles the baidumap scheme,
            // startActivity throws ActivityNotFoundException and the fallback below runs.
            intent.setData(Uri.parse("baidumap://map/navi?location=" + location));
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex)
        {
            try
            {
                // Fallback pinned to one package, with lat and lon as separate parameters; any
                // failure here, including the app not being installed, ends in a toast.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://navi?sourceApplication=快处快赔&lat=" + latLng.latitude + "&lon=" + latLng.longitude + "&dev=0"));
                intent.setPackage("com.autonavi.minimap");
                mContext.startActivity(intent);
            } catch (Exception e)
            {
                UiUtil.showToast(mContext, "未安装地图客户端，无法为您导航");
            }
        }
    }

    private void showReportDialog()
    {
        if (dialog == null)
        {
            String title = mContext.getString(R.string.insurance_wait);
            String content = mContext.getString(R.string.nav_content);
            dialog = new PromptDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirm("确定", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closes the prompt before sending, so it is not left open while the request's
                    // progress dialog shows.
                    dialog.dismiss();
                    sendMsg();
                }
            });
            dialog.setCancel("取消", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.setTitleNoIcon(title);
            dialog.setInfo(content);
        }

        dialog.show();
    }

    private void sendMsg()
    {
        // Casts the context to MainActivity to reach the app data that holds the user name and
        // token.
        BaseApplication mApplication = ((MainActivity) mContext).getAppData();
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        String centerid = dataBean.getString("centerid");
        // This progress dialog is closed in both callbacks.
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext).sendServiceCenter(appcaseno, centerid, uid, token, new ApiImpI.RequestCallBack()
        {
            @Override
            public void onError(String error)
            {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error))
                {
                    UiUtil.showToast(mContext, error);
                }
            }

            @Override
            public void onSuccess(Object result)
            {
                DialogUtils.closeDialog();
                // Skips all UI work if the form was destroyed while the request ran.
                if (mView != null)
                {
                    EntityBean bean = (EntityBean) result;
                    String state = bean.getString("restate");
                    // restate 1 means success; on any other value, redes holds the server's
                    // message, shown only when non-empty.
                    if (TextUtils.equals(state, "1"))
                    {
                        // gisp_y is read as longitude and gisp_x as latitude; e.g. gisp_x=34.75
                        // and gisp_y=113.62 give LatLng(34.75, 113.62).
                        String longitude = dataBean.getString("gisp_y");
                        String latitude = dataBean.getString("gisp_x");
                        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude))
                        {
                            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                            startNavApp(latLng);
                            // Shown only on the path where both coordinates were present, so
                            // binding is offered once navigation has been launched.
                            backBtn.setVisibility(View.VISIBLE);
                        } else
                        {
                            UiUtil.showToast(mContext, "地址有误！");
                        }
                    } else
                    {
                        String msg = bean.getString("redes");
                        if (!TextUtils.isEmpty(msg))
                        {
                            UiUtil.showToast(mContext, msg);
                        }
                    }
                }
            }
        });
    }

    private void bindServiceCenter()
    {
        BaseApplication mApplication = ((MainActivity) mContext).getAppData();
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        String centerid = dataBean.getString("centerid");
        DialogUtils.showDialog(mContext);
        // Same request pattern as sendMsg, but this call binds the center to the case instead of
        // just sending it.
        ApiImpI.getInstance(mContext).bindServiceCenter(appcaseno, centerid, uid, token, new ApiImpI.RequestCallBack()
        {
            @Override
            public void onError(String error)
            {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error))
                {
                    UiUtil.showToast(mContext, error);
                }
            }

            @Override
            public void onSuccess(Object result)
            {
                DialogUtils.closeDialog();
                if (mView != null)
                {
                    EntityBean bean = (EntityBean) result;
                    String state = bean.getString("restate");
                    if (TextUtils.equals(state, "1"))
                    {
                        UiUtil.showToast(mContext, "完成成功！");
                        // With case data, opens the report form marked to finish; without it,
                        // notifies the list form and closes this one.
                        if (infoBeans != null)
                        {
                            IntentInsuranceReportView view = new IntentInsuranceReportView(mContext, infoBeans, appcaseno, isSingle);
                            view.setFinish(true);
                            FrameworkManager.getInstance().showNewForm(mContext, view);
                        } else
                        {
                            // Message 24 with finishservice makes ServiceCenterView, which listens
                            // for it, close as well before this form closes.
                            ServiceCenterDetailView.this.LSMsgCall(24, "finishservice");
                            ServiceCenterDetailView.this.OnDestroy();
                            ServiceCenterDetailView.this.closeForm();
                        }
                    } else
                    {
                        String msg = bean.getString("redes");
                        if (!TextUtils.isEmpty(msg))
                        {
                            UiUtil.showToast(mContext, msg);
                        }
                    }
                }
            }
        });
    }
}
