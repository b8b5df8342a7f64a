/*
 * Shows the user's assets page: a score and a cash amount fetched from the server, a link to the
 * red-packet detail list, and a withdraw button. init inflates the layout, finds the views and
 * registers click handlers through regEvent. refresh calls getProperty, which shows a loading
 * dialog and fills the score and money views when the server replies. getMoney formats the money
 * to two decimals. The back button runs OnDestroy, which unbinds the listeners and clears mView so
 * that a late reply leaves the page alone.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import java.text.DecimalFormat;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

/**
 *我的资产页面
 */

public class PropertyView extends LFView implements View.OnClickListener {
    private View mView;
    private TextView scoreTV,moneyTV,rightTV;
    private BaseApplication mApplication;
    private Button mBtn;
    /**
     * Raw money string from the last successful reply, kept before formatting.
     */
    private String curMoney;//当前可提现金额

    public PropertyView(Context c) {
        super(c);
        // The cast requires the view to be created from MainActivity; the application object
        // supplies the user name and token that getProperty sends.
        mApplication = ((MainActivity)c).getAppData();
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        // The framework title bar is hidden because the layout has its own title text and back
        // button.
        form.setShowtitle(false);
        return form;
    }

    @Override
    public void refresh() {
        // Each refresh queries the server again, so the figures reflect the latest reply.
        getProperty();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        mView = View.inflate(getContext(), R.layout.view_property,null);
        if(mView != null){
            TextView tvTitle = (TextView)mView.findViewById(R.id.tv_title);
            tvTitle.setText("我的资产");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OnDestroy runs before closeForm so the listeners are detached and mView is
                    // cleared before the form is closed.
                    OnDestroy();
                    closeForm();
                }
            });
            rightTV = (TextView)mView.findViewById(R.id.tv_register);
            rightTV.setVisibility(View.VISIBLE);
            // Clearing all four compound drawables leaves the right-hand title view showing only
            // its text label.
            rightTV.setCompoundDrawables(null,null,null,null);
            rightTV.setText("红包明细");
            moneyTV = (TextView)mView.findViewById(R.id.property_tv_money);
            scoreTV = (TextView)mView.findViewById(R.id.property_tv_score);
            mBtn = (Button)mView.findViewById(R.id.property_btn_confirm);
            regEvent(true);
        }
    }

    /**
     * Passing true makes this view the click listener of the withdraw button and the detail link,
     * and false detaches both; the null checks skip views that init did not find.
     */
    private void regEvent(boolean flag) {
        if(mBtn != null)mBtn.setOnClickListener(flag?this:null);
        if(rightTV != null)rightTV.setOnClickListener(flag?this:null);
    }

    @Override
    public void onClick(View view) {
        // The detail link opens a new red-packet detail form. The withdraw button only shows a
        // toast and sends no request.
        switch (view.getId()){
            case R.id.tv_register:
                RedpackageDetailView mView = new RedpackageDetailView(getContext());
                FrameworkManager.getInstance().showNewForm(getContext(),mView);
                break;
            case R.id.property_btn_confirm:
                UiUtil.showToast(getContext(),"你的红包金额未满10元，暂时不能提现！");
                break;
        }
    }

    @Override
    public void OnDestroy() {
        regEvent(false);
        // With mView null, onSuccess in getProperty skips every view update.
        mView = null;
    }

    /**
     * 获取资产信息
     */
    private void getProperty() {
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        DialogUtils.showDialog(getContext());
        // Both callbacks close the loading dialog first, so it is dismissed whether the request
        // succeeds or fails.
        ApiImpI.getInstance(getContext().getApplicationContext()).getProperty(uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String err) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(err)){
                    UiUtil.showToast(getContext(),err);
                }
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                if(mView != null){
                    EntityBean bean = (EntityBean) result;
                    // A restate of "1" with a data bean fills the views and returns early; any
                    // other restate, or a missing data bean, falls through to show the server's
                    // redes message if there is one.
                    if(TextUtils.equals(bean.getString("restate"),"1")){
                        EntityBean dataBean = bean.getBean("data");
                        if(dataBean != null){
                            scoreTV.setText(dataBean.getString("score"));
                            curMoney = dataBean.getString("money");
                            moneyTV.setText("￥"+getMoney(curMoney));
                            return;
                        }
                    }
                    String redes = bean.getString("redes");
                    if(!TextUtils.isEmpty(redes))UiUtil.showToast(getContext(),redes);
                }
            }
        });
    }

    /**
     * A null or empty string becomes "0", and an unparsable string is logged and leaves 0, so the
     * page always shows a number: "12.5" gives "12.50", "" gives "0.00".
     */
    private String getMoney(String money) {
        float curFloat = 0.00f;
        try {
            if(TextUtils.isEmpty(money))money = "0";
            curFloat = Float.parseFloat(money);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DecimalFormat("0.00").format(curFloat);
    }
}
