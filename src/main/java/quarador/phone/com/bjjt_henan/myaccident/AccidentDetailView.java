/*
 * Detail screen for one accident case built from two beans: the base bean gives case type and
 * state; the detail bean gives time, address, evaluation, the car list, photo lists and the
 * document link. init inflates the layout, finds the text views, attaches this class as their
 * click listener and calls setData, which fills the texts and splits the car list into own-party
 * and other-party beans. Each click opens a sub-form through FrameworkManager.showNewForm or shows
 * a toast when its data is missing. OnDestroy detaches the listeners and drops the references.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.Form;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.R;

/**
 * 事故详情主页
 */
public class AccidentDetailView extends LFView implements View.OnClickListener {
    private View mView;
    private Context mContext;
    private TextView cTimeTV, stateTV, addTV, evaTV, otherInfoTV, myInfoTV,
            lossPicTV, respPicTV, lossInfoTV, payInfoTV, protocolTView;
    /**
     * baseBean supplies casetype and state, and dataBean everything else; myBean and otherBean are
     * picked out of dataBean's casecarlist by getAccidentInfo and stay null until then, or when no
     * car has the matching party.
     */
    private EntityBean baseBean, dataBean, myBean, otherBean;
    /**
     * Form levels returned by showNewForm for the accidentimagelist and insuranceimagelist photo
     * views; -1 means none has been opened yet, and a stored level lets showPicView bring the
     * existing form back instead of creating another.
     */
    private int accidentLevel = -1, lossLevel = -1;

    public AccidentDetailView(Context context, EntityBean base, EntityBean detail) {
        super(context);
        mContext = context;
        baseBean = base;
        dataBean = detail;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        if (mContext != null) {
            // Everything below depends on this inflation; with a null context nothing is built and
            // getView returns null.
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_accidentdetail, null);
            if (mView != null) {
                ((TextView) mView.findViewById(R.id.tv_title)).setText(R.string.accident_detail_info);
                mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the form first, then releases the listeners and references
                        // through OnDestroy.
                        closeForm();
                        OnDestroy();
                    }
                });
                cTimeTV = (TextView) mView.findViewById(R.id.adetail_tv_ctime);
                stateTV = (TextView) mView.findViewById(R.id.adetail_tv_state);
                addTV = (TextView) mView.findViewById(R.id.adetail_tv_add);
                evaTV = (TextView) mView.findViewById(R.id.adetail_tv_evaluate);
                otherInfoTV = (TextView) mView.findViewById(R.id.adetail_tv_oinfo);
                myInfoTV = (TextView) mView.findViewById(R.id.adetail_tv_minfo);
                lossPicTV = (TextView) mView.findViewById(R.id.adetail_tv_losspic);
                respPicTV = (TextView) mView.findViewById(R.id.adetail_tv_responsepic);
                lossInfoTV = (TextView) mView.findViewById(R.id.adetail_tv_lossinfo);
                payInfoTV = (TextView) mView.findViewById(R.id.adetail_tv_payinfo);
                protocolTView = (TextView) mView.findViewById(R.id.adetail_tv_protocol);
                setListener(true);
                setData();
            }
        }
    }

    /**
     * Attaches this view as click listener to the seven entry text views when flag is true and
     * removes it when false; the null checks let it run before init has found the views or after
     * OnDestroy cleared some of them.
     */
    public void setListener(boolean flag) {
        if (otherInfoTV != null) {
            otherInfoTV.setOnClickListener(flag ? this : null);
        }
        if (myInfoTV != null) {
            myInfoTV.setOnClickListener(flag ? this : null);
        }
        if (respPicTV != null) {
            respPicTV.setOnClickListener(flag ? this : null);
        }
        if (lossPicTV != null) {
            lossPicTV.setOnClickListener(flag ? this : null);
        }
        if (lossInfoTV != null) {
            lossInfoTV.setOnClickListener(flag ? this : null);
        }
        if (payInfoTV != null) {
            payInfoTV.setOnClickListener(flag ? this : null);
        }
        if (protocolTView != null) {
            protocolTView.setOnClickListener(flag ? this : null);
        }
    }

    /**
     * Does nothing when the detail bean is null, so the texts keep their layout defaults and
     * myBean and otherBean stay null, which makes both party entries only show a toast.
     */
    private void setData() {
        if (dataBean != null) {
            // For casetype "0" the first entry gets the own-side label and the oinfo and protocol
            // layouts are hidden; any other value, including a missing one, keeps them and titles
            // the protocol entry through getTitle.
            String isSingle = baseBean.getString("casetype");//0:单方
            if (TextUtils.equals("0", isSingle)) {
                otherInfoTV.setText("本方信息");
                mView.findViewById(R.id.adetail_layout_oinfo).setVisibility(View.GONE);
                mView.findViewById(R.id.adetail_layout_protocol).setVisibility(View.GONE);
            }else {
                protocolTView.setText(getTitle());
            }
            String time = dataBean.getString("casehaptime");
            if (TextUtils.isEmpty(time)) {
                time = "";
            } else {
                // Cuts everything from the first dot, e.g. "08:15:30.0" becomes "08:15:30"; a time
                // with no dot is shown unchanged.
                int index = time.indexOf(".");
                if (index > -1) {
                    time = time.substring(0, index);
                }
            }
            cTimeTV.setText(time);
            String state = baseBean.getString("state");
            stateTV.setText(getStateStr(state));
            String address = dataBean.getString("caseaddress");
            addTV.setText(address);
            // An empty or missing evaluation is shown as the not-evaluated label.
            String evaluation = dataBean.getString("casevalstate");
            if (TextUtils.isEmpty(evaluation)) {
                evaluation = "未评价";
            }
            evaTV.setText(evaluation);
            getAccidentInfo();
        }
    }

    /**
     * disposetype "1" selects the agreement label; every other value, null included, selects the
     * determination label. getStateStr uses it for state 10 and the protocol entry uses it for its
     * title.
     */
    private String getTitle() {
        String title;
        if (TextUtils.equals(dataBean.getString("disposetype"), "1")) {
            title = "协议书";
        } else {
            title = "认定书";
        }
        return title;
    }

    /**
     * Maps state codes to display labels by exact string match. Codes 14 and 18, any unlisted
     * code, and null all fall through to the unknown label. Code 10 appends the getTitle label,
     * e.g. state "10" with disposetype "1" gives the not-generated prefix followed by the
     * agreement label.
     */
    private String getStateStr(String state) {
        return TextUtils.equals(state, "1") ? "待定责" :
                TextUtils.equals(state, "2") ? "待保险报案" :
                        TextUtils.equals(state, "3") ? "待理赔" :
                                TextUtils.equals(state, "4") ? "待评价" :
                                        TextUtils.equals(state, "5") ? "完成" :
                                                TextUtils.equals(state, "6") ? "撤销案件" :
                                                        TextUtils.equals(state, "7") ? "定责图片待审" :
                                                                TextUtils.equals(state, "8") ? "定损图片待审" :
                                                                        TextUtils.equals(state, "9") ? "案件信息未上传" :
                                                                                TextUtils.equals(state, "10") ? "未生成" +
                                                                                        getTitle() :
                                                                                        TextUtils.equals(state, "11") ?
                                                                                                "定损待审" :
                                                                                                TextUtils.equals(state,
                                                                                                        "12") ?
                                                                                                        "未上传银行卡信息"
                                                                                                        : TextUtils.equals
                                                                                                        (state, "13") ?
                                                                                                        "定损照片未上传" : TextUtils
                                                                                                        .equals(state,
                                                                                                                "15") ?
                                                                                                                "放弃理赔"
                                                                                                                : TextUtils
                                                                                                                .equals
                                                                                                                (state,
                                                                                                                        "16") ?
                                                                                                                        "线下理赔" :
                                                                                                                        TextUtils.equals(state, "17") ?
                                                                                                                                "现场处理" :
                                                                                                                                TextUtils.equals(state, "19") ?
                                                                                                                                        "理赔中心" : "未知";
    }

    /**
     * Walks casecarlist and keeps the car whose party is "1" as myBean and the one whose party is
     * "0" as otherBean; with several cars of the same party the last one wins, and other party
     * values are ignored.
     */
    private void getAccidentInfo() {
        EntityBean[] aBeans = dataBean.getBeans("casecarlist");
        if (aBeans != null && aBeans.length >= 1) {
            for (int i = 0; i < aBeans.length; i++) {
                //1: 本方 0：非本方
                String ownother = aBeans[i].getString("party");
                if (TextUtils.equals(ownother, "1")) {
                    myBean = aBeans[i];
                } else if (TextUtils.equals(ownother, "0")) {
                    otherBean = aBeans[i];
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that build an LFView store it here and share the showNewForm call at the end; the
        // photo and protocol cases open their forms themselves and leave it null.
        LFView view = null;
        switch (v.getId()) {
            case R.id.adetail_tv_oinfo://本方信息
                if (myBean == null) {
                    UiUtil.showToast(mContext, "暂无信息");
                    return;
                }
                // Same casetype test as in setData, so the form title matches the relabelled
                // entry.
                String isSingle = baseBean.getString("casetype");//0:单方
                String title;
                if (TextUtils.equals("0", isSingle)) {
                    title = "本方信息";
                } else {
                    title = "甲方信息";
                }
                view = new AccidentMyView(mContext, myBean, title);
                break;
            case R.id.adetail_tv_minfo://乙方信息
                if (otherBean == null) {
                    UiUtil.showToast(mContext, "暂无信息");
                    return;
                }
                view = new AccidentOtherView(mContext, otherBean);
                break;
            case R.id.adetail_tv_responsepic://查看定责照片
                EntityBean[] beans = dataBean.getBeans("accidentimagelist");
                if (beans == null) {
                    UiUtil.showToast(mContext, "暂无定责照片信息");
                    return;
                }
                // Type 0 is passed here and type 1 for the insuranceimagelist case below, so one
                // AccidentPicView class serves both photo lists.
                accidentLevel = showPicView(accidentLevel, 0, beans);
                break;
            case R.id.adetail_tv_losspic://查看定损照片
                EntityBean[] lpBeans = dataBean.getBeans("insuranceimagelist");
                if (lpBeans == null) {
                    UiUtil.showToast(mContext, "暂无定损照片信息");
                    return;
                }
                lossLevel = showPicView(lossLevel, 1, lpBeans);
                break;
            case R.id.adetail_tv_lossinfo://查看定损信息
                EntityBean[] aBeans = dataBean.getBeans("casecarlist");
                if (aBeans == null || aBeans.length < 1) {
                    UiUtil.showToast(mContext, "暂无定损信息");
                    return;
                }
                // Opens only if at least one car has a non-empty feepaymoney; e.g. with two cars
                // where only the second has "1200", the loop stops there and the view still
                // receives both cars.
                boolean flag = false;
                for (int i = 0; i < aBeans.length; i++) {
                    String price = aBeans[i].getString("feepaymoney");
                    if (!TextUtils.isEmpty(price)) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    UiUtil.showToast(mContext, "暂无定损信息");
                    return;
                }
                view = new LossInfoView(mContext, aBeans);
                break;
            case R.id.adetail_tv_payinfo://查看理赔信息
                EntityBean[] bBeans = dataBean.getBeans("casecarlist");
                if (bBeans == null || bBeans.length < 1) {
                    UiUtil.showToast(mContext, "暂无理赔信息");
                    return;
                }
                // Same test as for the loss info, but on cpsmoney.
                boolean isPay = false;
                for (int i = 0; i < bBeans.length; i++) {
                    String price = bBeans[i].getString("cpsmoney");
                    if (!TextUtils.isEmpty(price)) {
                        isPay = true;
                        break;
                    }
                }
                if (!isPay) {
                    UiUtil.showToast(mContext, "暂无理赔信息");
                    return;
                }
                view = new PayInfoView(mContext, bBeans);
                break;
            case R.id.adetail_tv_protocol://协议书或认定书
                // Without resbookimgurl, the toast names the missing document by disposetype,
                // matching getTitle.
                String url = dataBean.getString("resbookimgurl");
                if (TextUtils.isEmpty(url)) {
                    String dispose = dataBean.getString("disposetype");
                    String toast;
                    if (TextUtils.equals(dispose, "1")) {
                        toast = "暂无协议书信息";
                    } else {
                        toast = "暂无认定书信息";
                    }
                    UiUtil.showToast(mContext, toast);
                    return;
                }
                WebViewLoad webview = new WebViewLoad(mContext, getTitle(), url);
                // Shown directly here; view stays null, so the null check below skips the shared
                // showNewForm for this case.
                FrameworkManager.getInstance().showNewForm(mContext, webview);
                break;
        }
        if (view != null) {
            FrameworkManager.getInstance().showNewForm(mContext, view);
        }
    }

    /**
     * Reuses the form at level if it still exists and holds an AccidentPicView, making it visible
     * and returning the same level. Otherwise, including the initial -1, it creates a new
     * AccidentPicView of the given type and returns the new level, which the caller stores.
     */
    private int showPicView(int level, int type, EntityBean[] beans) {
        if (level > 0) {
            Form form = FrameworkManager.getInstance().getForm(level);
            if (form != null) {
                LFView view = form.getLFView();
                if (view != null && view instanceof AccidentPicView) {
                    form.setVisibility(View.VISIBLE);
                    return level;
                }
            }
        }
        AccidentPicView view = new AccidentPicView(mContext, beans);
        view.setType(type);
        level = FrameworkManager.getInstance().showNewForm(mContext, view);
        return level;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        // setListener(false) must run before the text-view fields are cleared; otherwise its null
        // checks would skip them and the listeners would stay attached.
        super.OnDestroy();
        setListener(false);
        mView = null;
        otherInfoTV = null;
        myInfoTV = null;
        respPicTV = null;
        lossInfoTV = null;
        lossPicTV = null;
        payInfoTV = null;
        otherBean = null;
        myBean = null;
    }
}
