/*
 * Shows a paged pull-to-refresh list of news items. When type is 1 it fetches owner headlines
 * through searchMoreNews, and otherwise the user's saved items through collectNewsList. Paging
 * uses a cursor. A null lastId asks for the first page of PAGE items and replaces the list, while
 * the last loaded item's id asks for the next page and appends to it. loadData sets isLoading and
 * the shared callback clears it, so pulls and refresh are ignored while a request is in flight.
 * setType must be called before init, because init uses it for the title and loadData for the
 * endpoint.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

import quarador.phone.com.bjjt_henan.Adapter.MyCollectAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.main.CarNewsActivity;

/**
 * 我的收藏
 */

public class MyCollectView extends LFView implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mListView;
    private Context mContext;
    private View mView;
    private View emptyIV;

    private MyCollectAdapter mAdapter;

    /**
     * 1 selects headlines. Any other value, including the default 0, selects the saved list.
     */
    private int type;

    /**
     * The list the adapter shows. Callbacks clear it or add to it, and it is set to null in
     * OnDestroy.
     */
    private ArrayList<EntityBean> beanLists;

    /**
     * Paging cursor. Empty or null means the first page.
     */
    private String lastId;

    /**
     * Page size, sent to the server as a string.
     */
    private static final String PAGE = "10";

    private BaseApplication application;
    private boolean isLoading = false;

    public MyCollectView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter parameter = new FormParameter();
        parameter.setShowtitle(false);
        return parameter;
    }

    /**
     * 1、代表车主头条 其他为我的收藏
     *
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_mycollect, null);
        if (mView != null) {
            TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
            if (type == 1) {
                titleTV.setText("车主头条");
            } else {
                titleTV.setText("我的收藏");
            }
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnDestroy();
                    closeForm();
                }
            });

            emptyIV = mView.findViewById(R.id.empty_tv);

            mListView = (PullToRefreshListView) mView.findViewById(R.id.pulltorefresh_listview);
            // BOTH enables pull-down to reload and pull-up to load more.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置上下拉刷新
            // 设置数据加载中显示的文字
            mListView.getLoadingLayoutProxy().setPullLabel(
                    "加载列表数据...");
            mListView.getLoadingLayoutProxy().setRefreshingLabel(
                    "正在载入...");
            mListView.getLoadingLayoutProxy().setReleaseLabel(
                    "放开以刷新...");
            mListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//刷新
                            if (!isLoading) {
                                lastId = null;
                                loadData();
                            }
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//加载更多
                            if (!isLoading) {
                                // With nothing loaded yet, pulling up acts like a reload.
                                if (beanLists == null || beanLists.size() < 1) {
                                    lastId = null;
                                    loadData();
                                } else {
                                    // For example, after 10 items, the id at index 9 becomes the
                                    // cursor for the next 10.
                                    EntityBean LastData = beanLists
                                            .get(beanLists.size() - 1);
                                    lastId = LastData.getString("id");
                                    loadData();
                                }
                            }
                        }
                    });

            mAdapter = new MyCollectAdapter(mContext);
            // On the first init beanLists is still null here. The callback later hands the created
            // list to the adapter through setData.
            mAdapter.setData(beanLists);
            mListView.setAdapter(mAdapter);
            setListener(true);
            application = ((MainActivity) mContext).getAppData();

            // On a repeat init the old items are dropped.
            if (beanLists == null) {
                beanLists = new ArrayList<>();
            } else {
                beanLists.clear();
            }
        }
    }

    private void setListener(boolean flag) {
        if (mListView != null) {
            mListView.setOnItemClickListener(flag ? this : null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list's header row, so position 1 maps to beanLists index 0.
        if (position >= 1) {
            EntityBean bean = beanLists.get(position - 1);
            Intent cintent = new Intent(mContext, CarNewsActivity.class);
            cintent.putExtra("databean", bean);
            mContext.startActivity(cintent);
        }
    }

    private void loadData() {
        // Cleared only in the callback, which means a request that never returns blocks further
        // loads.
        isLoading = true;
        String kckpName = application.getKckpName();
        String token = application.getToken();
        if (type == 1) {
            ApiImpI.getInstance(mContext.getApplicationContext()).searchMoreNews(kckpName,
                    token, "2", lastId, PAGE, callBack);
        } else {
            ApiImpI.getInstance(mContext.getApplicationContext()).collectNewsList(kckpName,
                    token, lastId, PAGE, callBack);
        }
    }

    /**
     * Shared by both endpoints. It reads lastId when the reply arrives to decide whether to
     * replace or append.
     */
    private ApiImpI.RequestCallBack callBack = new ApiImpI.RequestCallBack() {
        @Override
        public void onError(String error) {
            // No message is shown on error. The spinner and dialog are closed and loading is
            // unblocked.
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
            DialogUtils.closeDialog();
            isLoading = false;
        }

        @Override
        public void onSuccess(Object result) {
            // A reply that arrives after OnDestroy is dropped, and isLoading is left as it is.
            if (mListView != null) {
                mListView.onRefreshComplete();
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                if (TextUtils.equals("1", restate)) {
                    EntityBean data[] = bean.getBeans("data");
                    if (data != null) {
                        // An empty cursor means the first page, so earlier items are replaced
                        // rather than appended to.
                        if (TextUtils.isEmpty(lastId)) {
                            beanLists.clear();
                        }
                        for (EntityBean bean1 : data) {
                            beanLists.add(bean1);
                        }
                    } else {
                        // restate "1" with no data array shows the server's message instead.
                        String redes = bean.getString("redes");
                        UiUtil.showToast(mContext, redes);
                    }
                }

                // Hides the empty view when there are items. Otherwise it hands the empty view to
                // the list.
                if (beanLists != null && beanLists.size() > 0) {
                    emptyIV.setVisibility(View.GONE);
                } else {
                    mListView.setEmptyView(emptyIV);
                }
                if (mAdapter != null) {
                    mAdapter.setData(beanLists);
                    mAdapter.notifyDataSetChanged();
                }
                isLoading = false;
            }
        }
    };

    @Override
    public void refresh() {
        if (!isLoading) {
            // Only this path shows the dialog, and both callbacks close it.
            DialogUtils.showDialog(mContext);
            lastId = null;
            loadData();
        }
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        setListener(false);
        if (mListView != null) {
            // Detaches the adapter before the references are set to null.
            mListView.setAdapter(null);
        }
        mListView = null;
        mAdapter = null;
        if (beanLists != null) {
            beanLists.clear();
            beanLists = null;
        }
        mView = null;
    }
}
