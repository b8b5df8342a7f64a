/*
 * Shows the details of one capture record passed in as an EntityBean. init fills the time,
 * violation type and place from that bean and prepares a photo grid backed by PictureAdapter.
 * refresh requests the full record by its appcaseno and, on success, sets the vehicle type and
 * plate number and adds the returned photos to the grid. refresh relies on the views and the
 * adapter that init creates, so init must run first. OnDestroy detaches the grid adapter and
 * clears mView, so a reply that arrives afterwards changes nothing.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.PictureAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

/**
 *抓拍详情
 */

public class SnapshotDetailView extends LFView{
    private View mView;
    private PictureAdapter mAdapter;
    private EntityBean baseBean;
    private Context mContext;
    private BaseApplication mApplication;
    private GridView picGV;
    private TextView carTypeTV,carnumTV,resultTV;


    /**
     * The context is cast to MainActivity here and to Activity in init, so the view must be
     * created from MainActivity.
     */
    public SnapshotDetailView(Context context,EntityBean bean) {
        super(context);
        mContext = context ;
        baseBean = bean;
        mApplication = ((MainActivity)context).getAppData();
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
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_snapshot_detail,null);
        if(mView != null){
            TextView title = (TextView)mView.findViewById(R.id.tv_title);
            title.setText("拍摄详情");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnDestroy();
                    closeForm();
                }
            });
            TextView timeTV = (TextView)mView.findViewById(R.id.detail_tv_time);
            TextView typeTV = (TextView)mView.findViewById(R.id.detail_tv_type);
            TextView addressTV = (TextView)mView.findViewById(R.id.detail_tv_address);
            picGV = (GridView)mView.findViewById(R.id.detail_gv);
            carTypeTV = (TextView)mView.findViewById(R.id.detail_tv_cartype);
            carnumTV = (TextView)mView.findViewById(R.id.detail_tv_carnum);
            resultTV = (TextView)mView.findViewById(R.id.detail_tv_result);

            // The bottom back button closes the form the same way as the title back button.
            Button backBTn = (Button)mView.findViewById(R.id.detail_btn_back);
            backBTn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnDestroy();
                    closeForm();
                }
            });
            // The screen width in pixels is read from the display metrics and passed to
            // PictureAdapter together with type 1.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenWidth = dm.widthPixels;
            mAdapter = new PictureAdapter(mContext,screenWidth);
            mAdapter.setType(1);
            picGV.setAdapter(mAdapter);
            timeTV.setText(baseBean.getString("createtime"));
            // The accidenttype code is converted to display text by CommontUtils.getPeccancyStr.
            typeTV.setText(CommontUtils.getPeccancyStr(baseBean.getString("accidenttype")));
            addressTV.setText(baseBean.getString("accidentplace"));
        }
    }

    @Override
    public void refresh() {
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        // appcaseno from the bean passed to the constructor identifies the record requested from
        // the server.
        String caseno = baseBean.getString("appcaseno");
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext.getApplicationContext()).snapshotDetails(caseno, uid,token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String err) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(err)){
                    UiUtil.showToast(mContext,err);
                }
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                // The reply is ignored once OnDestroy has cleared mView.
                if(mView != null){
                    EntityBean bean = (EntityBean) result;
                    if(TextUtils.equals(bean.getString("restate"),"1")){
                        EntityBean dataBean = bean.getBean("data");
                        String cartype = dataBean.getString("carnumkind");
                        // carnumkind "1" shows small vehicle and "2" shows large vehicle; any
                        // other value leaves the text from the layout.
                        if(TextUtils.equals(cartype,"1")){
                            carTypeTV.setText("小型车辆");
                        }else if(TextUtils.equals(cartype,"2")){
                            carTypeTV.setText("大型车辆");
                        }
                        String carno = dataBean.getString("casecarno");
                        // An empty plate number leaves the layout's text in place.
                        if(!TextUtils.isEmpty(carno)) carnumTV.setText(carno);
                        EntityBean[] pics = dataBean.getBeans("passlist");
                        if(pics != null){
                            // Each photo entry is appended to the adapter, and the grid is redrawn
                            // once after the loop.
                            for(int i=0;i < pics.length;i++){
                                mAdapter.addData(pics[i]);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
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
        super.OnDestroy();
        // Detaching the adapter and dropping the grid releases the photo items when the form
        // closes.
        if(picGV != null){
            picGV.setAdapter(null);
            picGV = null;
        }
        mView = null;
    }

}
