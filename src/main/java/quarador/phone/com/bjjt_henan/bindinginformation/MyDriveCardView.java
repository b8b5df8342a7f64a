/*
 * Shows the user's bound driving-licence record from an EntityBean as read-only text and a licence
 * photo, and opens an edit form or a full-photo form when tapped. init inflates the layout,
 * attaches click handlers and then fills the fields through setData. setBean and onLSMsg replace
 * the held bean and fill the same fields again. The bean field is shared by setData and onClick,
 * so whichever path assigned it last decides both what is shown and what the edit form receives.
 * OnDestroy removes the message listener and click handlers that init registered.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.myaccident.PhotoImageView;

public class MyDriveCardView  extends LFView implements  View.OnClickListener,ILSMsgListener {

    private Context context = null;
    private View view = null;
    private TextView nameET,identityNumET,fileNumET,dayTV;
    private ImageView driveCardIV;
    private LinearLayout modifyLayout;
    /**
     * Record behind every displayed field; while it is null, setData leaves the views as the
     * layout made them.
     */
    private EntityBean bean;
    private BaseApplication application;
    /**
     * Only stores context and bean; the views exist only after init, so setBean with a non-null
     * bean needs init to have run first.
     */
    public  MyDriveCardView(Context context, EntityBean bean) {
        super(context);
        this.context = context;
        this.bean = bean;

    }

    public void setBean(EntityBean bean) {
        this.bean = bean;
        setData();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        // initView must come first, because regEvent and setData both use the views it looks up.
        initView();
        regEvent(true);
        setData();
    }
    private void initView() {
        view = View.inflate(context, R.layout.view_mydrivecard,null);

        TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
        tvTitle.setText("我的驾驶证");
        //返回按钮
        View hn_btn_back =view.findViewById(R.id.hn_btn_back);
        hn_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releases the listener, click handlers and dialog before the form is closed.
                OnDestroy();
                closeForm();
            }
        });
        nameET = (TextView)view.findViewById(R.id.mycard_ev_name);
        identityNumET = (TextView)view.findViewById(R.id.mycard_ev_identitynum);
        fileNumET = (TextView)view.findViewById(R.id.mycard_ev_filenum);
        dayTV = (TextView)view.findViewById(R.id.mycard_ev_day);
        driveCardIV = (ImageView)view.findViewById(R.id.mycard_iv_drivecard);
        modifyLayout = (LinearLayout)view.findViewById(R.id.mycard_layout_modify);
        // The context must be a MainActivity, or this cast throws.
        application = ((MainActivity)context).getAppData();

        // Messages arrive in onLSMsg until OnDestroy removes this listener.
        addILSMsgListener(this);
    }
    /**
     * Passing true attaches this view as the click listener and false detaches it with null; the
     * null checks let it run even when initView did not find a view.
     */
    private void regEvent(boolean b) {
        if (modifyLayout != null) {
            modifyLayout.setOnClickListener(b ? this : null);
        }
        if (driveCardIV != null) {
            driveCardIV.setOnClickListener(b ? this : null);
        }
    }
    public void setData() {
        if (bean != null) {
            String name = bean.getString("carownername");
             // A name that fails CommontUtils.isChinaName is shown blank rather than as received.
             if (!CommontUtils.isChinaName(name)) {
                 name="";
             }
            nameET.setText(name);
            String identity = bean.getString("cardno");
            if (TextUtils.isEmpty(identity)) {
                identity="";
            }
            identityNumET.setText(identity);
            String fileno= bean.getString("driverfileno");
            // A file number equal to this placeholder text counts as not filled in and is shown
            // blank.
            if (TextUtils.isEmpty(fileno)||TextUtils.equals(fileno, "档案编号未填写")) {
                fileno="";
            }
            fileNumET.setText(fileno);
            String day= bean.getString("bdtime");
            if (TextUtils.isEmpty(day)) {
                day="";
            }
            dayTV.setText(day);
            String pic = bean.getString("drivernoimg");
            // With no image URL no load is started, so the ImageView keeps what the layout gives
            // it.
            if (!TextUtils.isEmpty(pic)) {
                ImageLoader.getInstance().displayImage(pic,driveCardIV, CommontUtils.getOptions());
            }
        }
    }
    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()) {
                case R.id.mycard_layout_modify:
                    // The edit form gets the current bean, so it opens with the values shown here.
                    BindDriveCardView cardView = new BindDriveCardView(context,bean);
                    FrameworkManager.getInstance().showNewForm(context,cardView);
                    break;
                case R.id.mycard_iv_drivecard:
                    // The URL is read again at click time because the bean may have been replaced
                    // since setData ran.
                    String pic = bean.getString("drivernoimg");
                    if (TextUtils.isEmpty(pic)) {
                        UiUtil.showToast(context,"暂无驾驶证照片信息");
                        return ;
                    }
                    List<String> PicLists = new ArrayList<>();
                    PicLists.add(bean.getString("drivernoimg"));
                    PhotoImageView view = new PhotoImageView(context,PicLists);
                    FrameworkManager.getInstance().showNewForm(context,view);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Requests the car-owner record with the app's user flag, token and the login's userinfo name;
     * the dialog is closed on both outcomes, and only a restate of "1" replaces the bean with its
     * data entry and redraws.
     */
    private void getDriveCard() {
        String userflag = application.getKckpName();
        String token = application.getToken();
        String owner = application.getLoginInfo().getBean("userinfo").getString("name");
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context.getApplicationContext()).getCarOwner(owner, userflag, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onSuccess(Object obj) {
                DialogUtils.closeDialog();
                EntityBean beans = (EntityBean) obj;
                if (TextUtils.equals(beans.getString("restate"), "1")) {
                    bean =  beans.getBean("data");

                    setData();

                }

            }
            @Override
            public void onError(String msg) {
                DialogUtils.closeDialog();
            }
        });
    }

    @Override
    public Object onLSMsg(int type, Object... obj) {
        switch (type){
            case  101:
            case  102:
                // Message types 101 and 102 both reload from the cached "carinfo" preference:
                // deserialize it, take its data entry, then its "use" record.
                EntityBean cardBean = ((EntityBean) JSONSerializer.getInstance().DeSerialize(PrefUtils.getString(context, "carinfo", null), EntityBean.class)).getBean("data");
                if (cardBean != null) {
                    this.bean = cardBean.getBean("use");
                    setData();
                }
                break;
                }
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // After this, getView returns null.
        this.view = null;
        removeILSMsgListener(this);
        regEvent(false);
        DialogUtils.destroyDialog();
    }
}
