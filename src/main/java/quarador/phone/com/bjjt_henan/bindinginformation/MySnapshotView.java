/*
 * Lists the current user's snapshot reports, which are fetched by the login's phone number, and
 * opens a detail form for a tapped row. The constructor takes the app data from the hosting
 * MainActivity. init builds the layout, list and adapter. refresh runs the request and passes the
 * response's "inclist" array to the adapter, so init must run before refresh. OnDestroy releases
 * the view, list and adapter, and the response callback checks mView so that a late response after
 * OnDestroy changes nothing.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.SnapshotAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

public class MySnapshotView extends LFView {
    private Context mContext;
    private View mView,emptyView;
    private PullToRefreshListView mPListView;
    private SnapshotAdapter mAdapter;
    private BaseApplication mApplication;
    public MySnapshotView(Context context) {
        super(context);
        this.mContext = context;
        // The context must be a MainActivity, or this cast throws.
        this.mApplication = ((MainActivity)context).getAppData();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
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
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_snapshot,null);
        if (mView != null) {
            TextView tvTitle = (TextView)mView.findViewById(R.id.tv_title);
            tvTitle.setText("我的随手拍");
            //返回按钮
            View hn_btn_back =mView.findViewById(R.id.hn_btn_back);
            hn_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MySnapshotView.this.OnDestroy();
                    MySnapshotView.this.closeForm();
                }
            });

            mPListView = (PullToRefreshListView)mView.findViewById(R.id.snapshot_rlv);
            // Pull-to-refresh is turned off, so the list reloads only when refresh runs.
            mPListView.setMode(PullToRefreshBase.Mode.DISABLED);
            mAdapter = new SnapshotAdapter(mContext);
            // Each row carries its EntityBean as the view tag; a click on a view with no tag opens
            // nothing.
            mAdapter.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = view.getTag();
                    if (object != null) {
                        EntityBean bean = (EntityBean)object;
                        SnapshotDetailView snapshotDetailView = new SnapshotDetailView(mContext,bean);
                        FrameworkManager.getInstance().showNewForm(mContext,snapshotDetailView);
                    }
                }
            });
            mPListView.setAdapter(mAdapter);
            emptyView = mView.findViewById(R.id.empty_tv);
        }
    }
    @Override
    public void refresh() {
        // The request keys are the kckp name, the token and the mobile phone from the stored
        // login's userinfo, so login info must be present when refresh runs.
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        String phone = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(mContext.getApplicationContext()).searchSnapshot(phone, uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onSuccess(Object obj) {
                DialogUtils.closeDialog();
                // OnDestroy sets mView to null, so a response that arrives after the form is gone
                // stops here before it touches the released views.
                if(mView == null){
                    return;
                }
                EntityBean bean = (EntityBean)obj;
                if (TextUtils.equals(bean.getString("restate"), "1")) {
                    EntityBean dataBean = bean.getBean("data");
                    if (dataBean != null) {
                        EntityBean[] beans = dataBean.getBeans("inclist");
                        // One or more entries hide the empty view; a null or empty array hands it
                        // to the list, which shows it while the list has no rows.
                        if (beans != null && beans.length >=1) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            mPListView.setEmptyView(emptyView);
                        }
                        if (mAdapter != null) {
                            // The array goes to the adapter as received, including null.
                            mAdapter.setData(beans);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            @Override
            public void onError(String msg) {
                DialogUtils.closeDialog();
                // The server message is shown only when it is non-empty; the dialog is closed
                // either way.
                if (!TextUtils.isEmpty(msg)) {
                    UiUtil.showToast(mContext,msg);
                }
            }
        });
    }
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        mView = null;
        if(mPListView !=null){
            // Detaching the adapter drops the list's reference to it before both fields are
            // cleared.
            mPListView.setAdapter(null);
            mPListView = null;
        }
        mAdapter = null;
    }
}
