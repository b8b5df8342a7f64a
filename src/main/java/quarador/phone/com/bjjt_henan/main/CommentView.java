/*
 * Shows a paged list of evaluations for one center inside a form host, with pull-down to reload
 * and pull-up to load more. init inflates the layout and must run before refresh or any pull,
 * because those use the list view and data list it creates. loadData requests page pagenum of
 * PAGE_SIZE items and appends the results to dataLists, clearing the list first when page 1
 * returns data. pagenum advances only when a page comes back non-empty, and isLoading keeps a
 * second request from starting while one is pending. The context must be a MainActivity, because
 * loadData casts it to read the user name and token.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.CommentAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

public class CommentView extends LFView implements View.OnClickListener {
    private View mView;
    private Context mContext;
    private CommentAdapter mAdapter;
    private PullToRefreshListView mListView;
    private TextView emptyIV;
    private List<EntityBean> dataLists;
    private static final int PAGE_SIZE = 10;
    /**
     * 1-based number of the next page to request; for example, after pages 1 and 2 each returned
     * items, it is 3.
     */
    private int pagenum = 1;
    /**
     * Set true when a request starts and reset in both callbacks; it stays true if a response
     * arrives after OnDestroy has cleared mView, which blocks further loads.
     */
    private boolean isLoading = false;
    private String centerid;
    public CommentView(Context context,String centerid) {
        super(context);
        this.mContext = context;
        this.centerid = centerid;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle( false );
        return fp;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_comment,null);
        if(mView!=null){
            ((TextView) mView.findViewById(R.id.tv_title)).setText("评论");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button tears the view down before closing the form.
                    OnDestroy();
                    closeForm();
                }
            });
            mListView = (PullToRefreshListView) mView.findViewById(R.id.comment_lv);
            //下拉刷新，上拉加载更多
            initRefreshView();
            mAdapter = new CommentAdapter(mContext);
            //设置适配器
            mListView.setAdapter(mAdapter);
            emptyIV = (TextView) mView.findViewById(R.id.empty_tv);
            // The list is cleared when init runs again, so the view always starts empty.
            if(dataLists == null) {
                dataLists = new ArrayList<>();
            }else {
                dataLists.clear();
            }
        }
    }

    /***
     * 初始化下拉刷新，上拉加载更多
     */
    private void initRefreshView() {
        //定义刷新模式
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        //定义刷新初始化标签
        mListView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
        mListView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
        mListView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!isLoading) {
                    pagenum = 1;
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!isLoading) {
                    // With an empty list, pull-up restarts at page 1 the same way pull-down does;
                    // otherwise it requests pagenum, which already points past the last page
                    // loaded.
                    if(dataLists == null || dataLists.size() < 1){
                        pagenum = 1;
                        loadData();
                    }else {
                        loadData();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refresh() {
        // Ignored while a load is pending; the blocking dialog it shows is closed in either
        // callback.
        if(!isLoading) {
            DialogUtils.showDialog(mContext);
            pagenum = 1;
            loadData();
        }
    }

    @Override
    public void refreshByTime() {

    }

    private void loadData() {
        isLoading = true;
        BaseApplication mApplication = ((MainActivity)mContext).getAppData();
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        ApiImpI.getInstance(mContext).getCenterEvaluation(centerid,uid,token,pagenum,PAGE_SIZE, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                // onRefreshComplete stops the pull indicator so the list can be pulled again.
                if (null != mListView)
                    mListView.onRefreshComplete();
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(error))
                    UiUtil.showToast(mContext, error);

                isLoading = false;
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                if(null != mView) {
                    if (null != mListView)
                        mListView.onRefreshComplete();
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals(restate, "1")) {
                        EntityBean[] datas = bean.getBeans("data");
                        // An empty page leaves both the list and pagenum unchanged, so another
                        // pull-up asks for the same page again, and an empty page 1 does not clear
                        // older rows.
                        if (datas != null && datas.length > 0) {
                            if (pagenum == 1) {
                                dataLists.clear();
                            }
                            // For example, page 1 returning 10 rows clears the list, adds the 10
                            // rows and sets pagenum to 2; the next pull-up then appends page 2.
                            pagenum++;
                            for (EntityBean data : datas) {
                                dataLists.add(data);
                            }
                            if (null != mAdapter)
                                mAdapter.setDatas(dataLists);
                        }

                    } else {
                        String redes = bean.getString("redes");
                        UiUtil.showToast(mContext, redes);
                    }

                    // The empty-state text is attached as the list's empty view only when no rows
                    // are held, and it is hidden otherwise.
                    if (null != dataLists && dataLists.size() > 0) {
                        emptyIV.setVisibility(View.GONE);
                    } else {
                        mListView.setEmptyView(emptyIV);
                    }
                    isLoading = false;
                }
            }
        });

    }


    @Override
    public void OnDestroy() {
        // Detaches the adapter and drops the list, data and view; init must run again before the
        // view is used.
        super.OnDestroy();
        if(mListView != null){
            mListView.setAdapter(null);
            mListView = null;
        }
        if(dataLists != null){
            dataLists.clear();
            dataLists = null;
        }
        mView = null;
    }
}
