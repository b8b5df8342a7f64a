/*
 * Personal-centre screen: it shows the user's name, phone, number of bound cars and the binding
 * state of the licence and the first car, and sends taps on its rows to other forms, a version
 * check, the dialer or logout. Binding data comes as one bean whose "use" entry is the licence
 * record and whose "car" entry is the car array. initInfos splits these into cardBean and
 * carBeans, and setData draws them together with the login userinfo held in baseBean. The shown
 * data is refreshed through setBindBean and through onLSMsg. init registers the click and message
 * listeners that OnDestroy removes.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.updata.UpdataAPK;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.main.RecommendView;

public class PersonalInfoView extends LFView implements View.OnClickListener, ILSMsgListener {
    private View mView;
    private Context mContext;
    private TextView nameTView,carnumTView;
    private LinearLayout myCardLayout,myCarLayout,phoneLayout,articleLayout,propertyLayout,
            feedbackLayout,updateLayout,aboutLayout,shareLayout,snapshotLayout,helpPhoneLayout;
    private TextView bindCardTV,bindCarTV;
    private TextView phoneTV,logoutTV;
    private EntityBean cardBean;
    private EntityBean[] carBeans;

    private BaseApplication application;
    private UpdataAPK updataAPK;
    private EntityBean baseBean;
    /**
     * initInfos runs here so that the first setData in init already has binding data; a null
     * bindBean leaves both binding fields null.
     */
    public PersonalInfoView(Context context,EntityBean bindBean) {
        super(context);
        mContext = context;
        application = ((MainActivity)mContext).getAppData();
        initInfos(bindBean);
    }

    /**
     * Before init, baseBean is null and setData returns without drawing; the new binding is kept
     * and drawn when init runs.
     */
    public void setBindBean(EntityBean bindBean) {
        initInfos(bindBean);
        setData();
    }
    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public void refresh() {


    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_personalinfo,null);
            nameTView = (TextView)mView.findViewById(R.id.pinfo_tv_name);
            carnumTView = (TextView)mView.findViewById(R.id.pinfo_tv_carnum);
            myCardLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_bindcard);
            myCarLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_bindcar);
            phoneLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_modifyphone);
            phoneTV = (TextView)mView.findViewById(R.id.pinfo_tv_phone);
            logoutTV = (TextView)mView.findViewById(R.id.pinfo_tv_logout);
            articleLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_article);
            feedbackLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_feedback);
            updateLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_update);
            aboutLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_about);
            shareLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_share);
            snapshotLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_snapshot);
            helpPhoneLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_helpphone);
            propertyLayout = (LinearLayout)mView.findViewById(R.id.pinfo_layout_property);
            bindCardTV = (TextView)mView.findViewById(R.id.pinfo_tv_bindcard);
            bindCarTV = (TextView)mView.findViewById(R.id.pinfo_tv_bindcar);
            regEvent(true);
            addILSMsgListener(this);
            // Login info must be set by this point; baseBean is loaded after the views exist
            // because setData writes to them.
            baseBean = application.getLoginInfo().getBean("userinfo");
            setData();
        }

    }
    private void regEvent(boolean b) {
        if (myCardLayout != null) {
            myCardLayout.setOnClickListener(b ? this : null);
        }
        if (myCarLayout != null) {
            myCarLayout.setOnClickListener(b ? this : null);
        }
        if (phoneLayout != null) {
            phoneLayout.setOnClickListener(b ? this : null);
        }
        if (logoutTV != null) {
            logoutTV.setOnClickListener(b ? this : null);
        }
        if (articleLayout != null) {
            articleLayout.setOnClickListener(b ? this : null);
        }
        if (feedbackLayout != null) {
            feedbackLayout.setOnClickListener(b ? this : null);
        }
        if (updateLayout != null) {
            updateLayout.setOnClickListener(b ? this : null);
        }
        if (aboutLayout != null) {
            aboutLayout.setOnClickListener(b ? this : null);
        }
        if (shareLayout != null) {
            shareLayout.setOnClickListener(b ? this : null);
        }
        if (snapshotLayout != null) {
            snapshotLayout.setOnClickListener(b ? this : null);
        }
        if (helpPhoneLayout != null) {
            helpPhoneLayout.setOnClickListener(b ? this : null);
        }
        if (propertyLayout != null) {
            propertyLayout.setOnClickListener(b ? this : null);
        }
    }
    @Override
    public void onClick(View view) {

        // Stays null for the update, help-phone and logout branches, which do their work in place
        // and open no form.
        LFView v = null;
        switch (view.getId()) {
            case R.id.pinfo_layout_bindcard:
                 // With no licence record the bind form opens with no data; otherwise the licence
                 // view opens with the current record.
                 if (cardBean == null) {
                     v = new BindDriveCardView(mContext,null);
                } else {
                     v =new MyDriveCardView(mContext,cardBean);
                }
                break;
            case R.id.pinfo_layout_bindcar:
                // Only null is checked, so an empty car array still opens MyCarView.
                if (carBeans == null) {
                    v = new BindCarView(mContext,null);
                } else {
                    v = new MyCarView(mContext,carBeans);
                }
                break;
            case R.id.pinfo_layout_modifyphone:
                v = new ModifyPhoneView(mContext);
                break;
            case R.id.pinfo_layout_article:
                 v = new MyCollectView(mContext);
             break;
            case R.id.pinfo_layout_property:
                v = new PropertyView(mContext);
                break;
            case R.id.pinfo_layout_snapshot:
                v = new MySnapshotView(mContext);
                break;
            case R.id.pinfo_layout_share:
                v = new RecommendView(mContext);
                break;
            case R.id.pinfo_layout_feedback:
                v = new FeedBackView(mContext);
                break;
            case R.id.pinfo_layout_update:
                checkVersion();
                break;
            case R.id.pinfo_layout_helpphone:
                checkHelpPhone();
                break;
            case R.id.pinfo_layout_about:
                v = new VersionView(mContext);
                break;
            case R.id.pinfo_tv_logout:
                logout();
                break;
            default:
                break;
        }
        if (v != null) {
            FrameworkManager.getInstance().showNewForm(mContext, v);
        }
    }
    private void checkHelpPhone(){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Uri uri = Uri.parse("tel:4000000000");
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        mContext.startActivity(intent);
    }

    private void checkVersion() {
        // The updater and its listener are built on the first check and reused by every later
        // check.
        if (updataAPK == null) {
            updataAPK = new UpdataAPK(mContext,
                    mContext.getResources().getString(R.string.update_appname),
                    mContext.getResources().getString(R.string.kckpServerUrl),
                    "appgetversion/lbcp_getAppVersion/",
                    mContext.getResources().getString(R.string.updatekey));
            updataAPK.setUpdateUrl(((MainActivity) mContext).getAppData().getUpdateUrl());
            updataAPK.setCheckVersionListener(new UpdataAPK.CheckVersionListener() {
                @Override
                public void onCheckVersion(int cuerentversion) {
                    DialogUtils.closeDialog();
                    if (cuerentversion == 0) {
                        UiUtil.showToast(mContext, "当前已经是最新版本！");
                    }
                }
            });
        }
        DialogUtils.showDialog(mContext);
        updataAPK.checkVersion();
    }

    private void initInfos(EntityBean bean) {
        // A null bean keeps the previous binding; a non-null one overwrites both fields from its
        // use and car entries.
        if (bean != null) {
            this.cardBean = bean.getBean("use");
            this.carBeans = bean.getBeans("car");
        }
    }
    private void setData() {
        if (baseBean != null) {
            nameTView.setText(baseBean.getString("name"));
            // The count shows "0" when there is no car array and otherwise its length, so two cars
            // show "2".
            String num ="0";
            if (carBeans != null) {
                num = String.valueOf(carBeans.length);
            }
            carnumTView.setText(num);
            String phone = baseBean.getString("mobilephone");
            if (TextUtils.isEmpty(phone)) {
                phone="";
            }
            phoneTV.setText(phone);
            // The licence status has three states: no record shows unbound in red, a record
            // missing any of cardno, drivernoimg or driverfileno shows incomplete in red, and
            // otherwise it shows bound in grey.
            if (cardBean == null){
                bindCardTV.setText("未绑定");
                bindCardTV.setTextColor(Color.parseColor("#f2572e"));
            } else {
                String cardno = cardBean.getString("cardno");
                String cardImg = cardBean.getString("drivernoimg");
                String fileno = cardBean.getString("driverfileno");
                if (TextUtils.isEmpty(cardno) || TextUtils.isEmpty(cardImg) || TextUtils.isEmpty(fileno)){
                    bindCardTV.setText("待完善");
                    bindCardTV.setTextColor(Color.parseColor("#f2572e"));
                } else {
                    bindCardTV.setText("已绑定");
                    bindCardTV.setTextColor(Color.parseColor("#666666"));
                }
            }
            // Only the first car is judged, and it needs carno, cartype, drivingnoimg and
            // identificationnum to count as bound.
            if (carBeans == null || carBeans.length == 0){
                bindCarTV.setText("未绑定");
                bindCarTV.setTextColor(Color.parseColor("#f2572e"));
            } else {
                EntityBean bean = carBeans[0];
                String carno = bean.getString("carno");
                String cartype = bean.getString("cartype");
                String carImg = bean.getString("drivingnoimg");
                String cationnum = bean.getString("identificationnum");
                if (TextUtils.isEmpty(cationnum) || TextUtils.isEmpty(carImg) || TextUtils.isEmpty(cartype) || TextUtils.isEmpty(carno)){
                    bindCarTV.setText("待完善");
                    bindCarTV.setTextColor(Color.parseColor("#f2572e"));
                } else {
                    bindCarTV.setText("已绑定");
                    bindCarTV.setTextColor(Color.parseColor("#666666"));
                }
            }

        }
    }
    private void logout() {
        // The first click listener does nothing; the second one carries out the logout.
        UiUtil.showDialog(mContext,"是否退出当前账号？",new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        } ,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Clears the stored login keys, then the in-memory session, then closes every open
                // form, so no screen is left showing the old account.
                PrefUtils.removeStringData(mContext,"loginInfo");
                PrefUtils.removeStringData(mContext,"login_phone");
                PrefUtils.removeStringData(mContext,"user_token");
                PrefUtils.removeStringData(mContext,"carassess");
                application.setLoginInfo(null);
                application.setToken(null);
                application.setKckpName(null);
                FrameworkManager.getInstance().destroyAllForm();
                UiUtil.showToast(mContext,"退出登录成功");
            }
        });
    }
    @Override
    public Object onLSMsg(int type, Object... obj) {
        switch (type) {
            // Type 98 reloads userinfo from the application's login info; type 102 rebuilds the
            // binding from the cached "carinfo" preference's data entry.
            case 98:
                baseBean = application.getLoginInfo().getBean("userinfo");
                setData();
                break;
            case  102:
                EntityBean carBean = ((EntityBean) JSONSerializer.getInstance().DeSerialize(PrefUtils.getString(mContext, "carinfo", null), EntityBean.class)).getBean("data");
                if (carBean != null) {
                    initInfos(carBean);
                    setData();
                }
                break;
        }

        return null;
    }
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        mView = null;
        // Detaches every click handler that init attached, so the rows stop calling back into this
        // destroyed view.
        regEvent(false);
        removeILSMsgListener(this);
        DialogUtils.destroyDialog();
    }
}
