/*
 * Hosts the accident screen: a title bar with a back button above a two-page pager that holds an
 * in-progress list (caseType 0) and a finished list (caseType 1). Both lists are built and
 * initialised once in initPageView and reloaded through refresh when their page is selected. The
 * screen closes on the back button or on framework message -10, and OnDestroy tears down the pager
 * and both lists.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.PageAdapter;
import quarador.phone.com.bjjt_henan.R;

public class AccidentMainView extends LFView implements ILFMsgListener {

    private Context mContext;
    private LinearLayout mView;
    private PageView pageView;
    private AccidentListView dealLView;
    private AccidentListView finishLView;

    public AccidentMainView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        if (mContext != null) {
            mView = new LinearLayout(mContext);
            mView.setOrientation(LinearLayout.VERTICAL);
            View titleView = LayoutInflater.from(mContext).inflate(R.layout.common_titlehn_layout, null);
            ((TextView) titleView.findViewById(R.id.tv_title)).setText(R.string.my_accident);
            titleView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeForm();
                    OnDestroy();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mView.addView(titleView, params);
            // initPageView must run before pageView is added below; it also creates and
            // initialises both lists.
            if (pageView == null) {
                initPageView();
            }
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mView.addView(pageView.getView(), params1);
            // Registers for framework messages so onLFMsg can close the screen; OnDestroy removes
            // the registration.
            addILFMsgListener(this);

            // The in-progress page is loaded here; the finished page loads only when itemChange
            // reports position 1.
            dealLView.refresh();
        }
    }



    public void initPageView() {
        List<LFView> lists = new ArrayList<LFView>();
        if (dealLView == null) {
            dealLView = new AccidentListView(mContext, 0);
            dealLView.init();
        }
        lists.add(dealLView);

        if (finishLView == null) {
            finishLView = new AccidentListView(mContext, 1);
            finishLView.init();
        }
        lists.add(finishLView);

        final PageAdapter adapter = new PageAdapter();
        adapter.setLists(lists);

        // The PageView subclass supplies the tab titles, the shared adapter and a hook that
        // refreshes whichever list becomes visible. Title order must match list order: index 0 is
        // in progress, 1 is finished.
        pageView = new PageView(mContext) {
            @Override
            public String[] getTitles() {
                return new String[]{"处理中", "已完成",};
            }

            @Override
            public PagerAdapter getAdapter() {
                return adapter;
            }

            @Override
            public void itemChange(int position) {
                if (position == 0) {
                    dealLView.refresh();
                } else if (position == 1) {
                    finishLView.refresh();
                }
            }
        };
        pageView.init();
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter pr = new FormParameter();
        pr.setShowtitle(false);
        return pr;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refreshByTime() {
    }


    @Override
    public Object onLFMsg(int msgID, Object... param) {
        // Only message ID -10 is handled, by tearing the screen down and closing it; every message
        // returns null.
        if(msgID == -10){
            OnDestroy();
            closeForm();
        }
        return null;
    }

    /**
     * Destroys the child lists too, so their pending callbacks see nulled views; the fields are
     * nulled so a later init builds fresh ones.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        removeILFMsgListener(this);
        mView = null;
        if (pageView != null) {
            pageView.OnDestroy();
        }
        pageView = null;
        if (dealLView != null) {
            dealLView.OnDestroy();
        }
        dealLView = null;
        if (finishLView != null) {
            finishLView.OnDestroy();
        }
        finishLView = null;
    }
}
