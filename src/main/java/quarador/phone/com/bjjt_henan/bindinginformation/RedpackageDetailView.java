/*
 * Pages through the user's red-packet records in a pull-to-refresh list, ten per request. refresh
 * and pull-down reset pagenum to 1, while pull-up requests the next page. loadData sends the
 * request and, on a non-empty page, replaces the list (page 1) or appends to it (later pages),
 * advances pagenum, and passes beanLists to the adapter. isLoading is set when a request starts
 * and cleared in the callbacks, and refresh and both pull handlers start a load only while it is
 * false. OnDestroy detaches the adapter and clears the list, and after that onSuccess skips its
 * updates.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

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

import quarador.phone.com.bjjt_henan.Adapter.RedpackageAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

/**
 * 红包明细界面
 */

public class RedpackageDetailView extends LFView {
    private View mView;
    private PullToRefreshListView mListView;
    private ArrayList<EntityBean> beanLists;
    private RedpackageAdapter mAdapter;
    /**
     * True while a list request is in progress; checked before starting a new one so that page
     * numbers are not requested twice.
     */
    private boolean isLoading = false;
    private BaseApplication application;
    private TextView emptyIV;
    /**
     * Next page number to request; it starts at 1 and is incremented only after a page that
     * returns rows.
     */
    private int pagenum = 1;
    private static final int PAGE_SIZE = 10;

    public RedpackageDetailView(Context c) {
        super(c);
        application = ((MainActivity)c).getAppData();
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter parameter = new FormParameter();
        parameter.setShowtitle(false);
        return parameter;
    }

    @Override
    public void refresh() {
        // Showing the dialog only when no request is running avoids opening a second dialog for
        // the same load.
        if(!isLoading){
            DialogUtils.showDialog(getContext());
            pagenum = 1;
            loadData();
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_mycollect,null);
        if(mView != null){
            TextView tvTitle = (TextView)mView.findViewById(R.id.tv_title);
            tvTitle.setText("红包明细");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnDestroy();
                    closeForm();
                }
            });
            emptyIV = (TextView)mView.findViewById(R.id.empty_tv);
            emptyIV.setText("暂时没有红包记录");
            mListView = (PullToRefreshListView)mView.findViewById(R.id.pulltorefresh_listview);
            // BOTH enables pull-down to reload the first page and pull-up to load the next one.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");// 下拉刷新过程提示
            mListView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");// 刷新过程提示
            mListView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");// 下拉过程提示
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if(!isLoading){
                        pagenum = 1;
                        loadData();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if(!isLoading){
                        // When no rows are loaded yet, a pull-up behaves like a first load and
                        // requests page 1.
                        if(beanLists == null || beanLists.size() < 1)pagenum = 1;
                        loadData();
                    }
                }
            });
            mAdapter = new RedpackageAdapter(getContext());
            // On the first init the adapter receives null here; the list object is created or
            // emptied below and is handed to the adapter after the first successful load.
            mAdapter.setData(beanLists);
            mListView.setAdapter(mAdapter);
            if(beanLists == null){
                beanLists = new ArrayList<>();
            }else{
                beanLists.clear();
            }
        }
    }

    private void loadData() {
        isLoading = true;
        String username = application.getKckpName();
        String token = application.getToken();
        ApiImpI.getInstance(getContext().getApplicationContext()).getRedpackageList(pagenum, PAGE_SIZE, username, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String err) {
                // On error the refresh animation ends and isLoading is cleared so the user can
                // pull again; no message is shown, and pagenum is unchanged.
                if(mListView != null)mListView.onRefreshComplete();
                DialogUtils.closeDialog();
                isLoading = false;
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                // mListView is null after OnDestroy, so a reply that arrives after the form closes
                // is ignored.
                if(mListView != null){
                    mListView.onRefreshComplete();
                    EntityBean bean = (EntityBean)result;
                    String restate = bean.getString("restate");
                    if(TextUtils.equals("1",restate)){
                        EntityBean[] datas = bean.getBeans("data");
                        if(datas != null && datas.length > 0){
                            // Example: a pull-down gets page 1 with 10 rows, which replace the
                            // list, and pagenum becomes 2; a pull-up then requests page 2, appends
                            // its rows, and pagenum becomes 3.
                            if(pagenum == 1){
                                beanLists.clear();
                            }
                            for (EntityBean data : datas) {
                                beanLists.add(data);
                            }
                            pagenum++;
                        }else{
                            String redes = bean.getString("redes");
                            UiUtil.showToast(getContext(),redes);
                        }
                    }
                    // The empty text is hidden when rows exist; otherwise it is set as the list's
                    // empty view.
                    if(beanLists != null && beanLists.size() > 0){
                        emptyIV.setVisibility(View.GONE);
                    }else{
                        mListView.setEmptyView(emptyIV);
                    }
                    if(mAdapter != null){
                        mAdapter.setData(beanLists);
                        mAdapter.notifyDataSetChanged();
                    }
                    isLoading = false;
                }
            }
        });
    }

    @Override
    public void OnDestroy() {
        // Detaching the adapter and clearing the list, adapter and view references lets loadData's
        // callbacks detect that the form has closed.
        super.OnDestroy();
        if(mListView != null){
            mListView.setAdapter(null);
            mListView = null;
        }
        mAdapter = null;
        if(beanLists != null){
            beanLists.clear();
            beanLists = null;
        }
        mView = null;
    }
}
