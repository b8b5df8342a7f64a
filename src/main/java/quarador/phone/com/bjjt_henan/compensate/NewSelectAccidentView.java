/*
 * Shows a form where the user ticks up to three accident types from a fixed list of 21 and may
 * type a description of at most 80 characters, then opens an AccidentLoadingView with the choices.
 * init inflates the layout, fills a multi-choice ListView from getDatas and wires the back and
 * confirm buttons; confirm clicks arrive in onClick. When no vehicle licence bean was given,
 * checkDrivingLicence fetches it from a remote service first and continues into accidentInfo on
 * success. getSelectType turns checked list positions into type codes through the shared datas
 * list, so that list must stay in display order. OnDestroy detaches the listener and drops the
 * list, adapter and view.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.Adapter.AccidentTypeAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * 事故类型的选择
 */
public class NewSelectAccidentView extends BaseLFView implements View.OnClickListener {
    private ListView mListView;
    private EditText infoEText;
    private Button mBtn;
    private BaseApplication mApplication;
    private Context mContext = null;
    private View mView = null;
    private String appCaseno;
    private EntityBean myDrivingLiscenceBean;//行驶证信息

    /**
     * The context must be a MainActivity, because it is cast to reach the application data. caseNo
     * goes to the help view and to the next form. A null licence bean makes the confirm button
     * fetch the licence before moving on.
     */
    public NewSelectAccidentView(Context c, String caseNo, EntityBean myDrivingLiscenceBean) {
        super(c);
        this.mContext = c;
        mApplication = ((MainActivity) mContext).getAppData();
        appCaseno = caseNo;
        this.myDrivingLiscenceBean = myDrivingLiscenceBean;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void init() {
        LayoutInflater inflater = null;
        if (null != this.mContext) {
            inflater = LayoutInflater.from(this.mContext);
        }
        if (null != inflater) {
            this.mView = inflater.inflate(R.layout.view_accidentselect_new, null);
        }
        if (null != this.mView) {
            ((TextView) this.mView.findViewById(R.id.tv_title)).setText("选择事故形态");
            this.mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeForm();
                    OnDestroy();
                }
            });
            mListView = mView.findViewById(R.id.accident_select_listview);
            infoEText = mView.findViewById(R.id.accident_select_edittext);
            mBtn = mView.findViewById(R.id.accident_select_btn);
            regEvent(true);
            // Multiple-choice mode makes the ListView keep the checked positions itself, and both
            // the click listener and getSelectType read them from there.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            final AccidentTypeAdapter adapter = new AccidentTypeAdapter(mContext);
            adapter.setChildLists(getDatas());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // ListView toggles the tapped row before calling this listener, so the count
                    // already includes the tap. A fourth tick gives 4, shows the toast, and
                    // performItemClick toggles that same row back off. That call re-enters this
                    // listener with a count of 3, which refreshes the adapter.
                    int checkedCount = mListView.getCheckedItemCount();
                    if (checkedCount > 3) {
                        UiUtil.showToast(mContext, "最多同时选择3种事故情形！");
                        mListView.performItemClick(view, i, l); //取消本次选择
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // Limits the description to 80 characters, and MaxLengthFilter shows a toast whenever
            // typed or pasted text gets cut.
            infoEText.setFilters(new InputFilter[]{new MaxLengthFilter(80, mContext)});
            String text = mContext.getResources().getString(R.string.selecttype_comfirm);
            mBtn.setText(CommontUtils.changeStrColor(text, "确定", Color.WHITE));
            initHelpView(mView, appCaseno);
        }
    }

    /**
     * Builds a comma-separated string of type codes for the checked rows, or returns null when
     * none is checked. For example, ticking the first and third rows (types 1 and 15) gives
     * "1,15". The checked-positions array can also hold rows that were unticked with a false
     * value, so each key is tested before its datas entry is read.
     */
    private String getSelectType() {
        StringBuffer stringBuffer = null;
        SparseBooleanArray sparseBooleanArray = mListView.getCheckedItemPositions();
        int size = sparseBooleanArray.size();
        for (int i = 0; i < size; i++) {
            int key = sparseBooleanArray.keyAt(i);
            if (mListView.getCheckedItemPositions().get(key)) {
                int type = datas.get(key).getInt("type");
                // The buffer is only created on the first checked row, so it stays null when
                // nothing is ticked; TextUtils.isEmpty treats null as empty.
                if (TextUtils.isEmpty(stringBuffer)) {
                    stringBuffer = new StringBuffer();
                }
                stringBuffer.append(type).append(",");
            }
        }
        String s;
        if (TextUtils.isEmpty(stringBuffer)) { //未选择
            s = null;
        } else {
            s = stringBuffer.toString();
            // Each code is appended with a trailing comma, so the last comma is cut here: "1,15,"
            // becomes "1,15".
            if (s.endsWith(",")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * Passing true makes this view the confirm button's click listener, and false removes it so
     * the button no longer calls back.
     */
    private void regEvent(boolean isRegiste) {
        if (mBtn != null) {
            mBtn.setOnClickListener(isRegiste ? this : null);
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    /**
     * Runs after closeForm from the back button. Afterwards datas and mListView are null, so
     * nothing may call getSelectType or getDatas-dependent code again.
     */
    @Override
    public void OnDestroy() {
        regEvent(false);
        if (null != datas) {
            datas.clear();
            datas = null;
        }
        if (null != mListView) {
            mListView.setAdapter(null);
            mListView = null;
        }
        mView = null;
        mListView = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accident_select_btn:
                // Without licence data the request is made first, and its success callback
                // continues to accidentInfo itself.
                if (null == myDrivingLiscenceBean) { //未获取到行驶证信息
                    checkDrivingLicence();
                } else {
                    accidentInfo();
                }
                break;
        }
    }

    /**
     * Needs at least one ticked type, otherwise it only shows a toast. The description is trimmed
     * and may be empty. The case number, licence bean, type codes and description are all handed
     * to the next form.
     */
    private void accidentInfo() {
        String selectType = getSelectType();
        if (TextUtils.isEmpty(selectType)) {
            UiUtil.showToast(mContext, "请选择事故形态");
        } else {
            String info = infoEText.getText().toString().trim();
            AccidentLoadingView accidentloadingview = new AccidentLoadingView(mContext, appCaseno, myDrivingLiscenceBean, selectType, info);
            FrameworkManager.getInstance().showNewForm(mContext, accidentloadingview);
        }
    }

    /**
     * Sends the login name as uid, the logged-in user's name as the car owner name, and the token
     * to the car-owner service. It expects the login info to hold a "userinfo" bean. The progress
     * dialog shown before the call is closed in onFinished.
     */
    private void checkDrivingLicence() {
        EntityBean entityBean = new EntityBean();
        EntityBean userInfoBean = mApplication.getLoginInfo().getBean("userinfo");
        entityBean.set("uid", mApplication.getKckpName());
        entityBean.set("carownername", userInfoBean.get("name")); // 车辆所有人的姓名
        entityBean.set("token", mApplication.getToken());
        DialogUtils.showDialog(mContext);
        LoadDataManagerCar.getInstance(mContext).callService(null, mApplication.getServerUrl(),
                "kckphnapprest/kckpAppgetCarOwner", entityBean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        EntityBean bean = (EntityBean) result;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        // A restate of "1" means success. The "data" bean is stored in the field,
                        // so a later confirm tap skips this request; otherwise the server's redes
                        // message is shown.
                        if ("1".equals(restate)) { //获取成功
                            myDrivingLiscenceBean = bean.getBean("data");
                            accidentInfo();
                        } else {
                            UiUtil.showToast(mContext, redes);
                        }
                    }

                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType result) {
                        // Only Failure and NoNetWorks produce a message; any other result type
                        // ends without feedback.
                        if (result == LoadDataManagerFather.ResultType.Failure) {
                            UiUtil.showToast(mContext, "连接超时，请检查网络后重试。");
                        } else if (result == LoadDataManagerFather.ResultType.NoNetWorks) {
                            UiUtil.showToast(mContext, "无网络连接，请检查您的网络");
                        }
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        DialogUtils.closeDialog();
                    }
                });
    }

    /**
     * Holds the entries shown by the adapter; a row's position is its index here, which is how
     * getSelectType finds the type code.
     */
    private List<EntityBean> datas;

    /**
     * Reuses and clears the existing list, so repeated calls never duplicate entries. List order
     * is display order and is independent of the type codes: for example, the third row carries
     * type 15.
     */
    private List getDatas() {
        if (null == datas) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
        }
        datas.add(getBean("同车道行驶的车辆追撞前车尾部的", R.mipmap.icon_type01, 1));
        datas.add(getBean("借道通行或变更车道时未让正常行驶的车辆先行的", R.mipmap.icon_type04, 2));
        datas.add(getBean("倒车、溜车、车辆失控与其他车辆发生碰撞的", R.mipmap.icon_type02, 15));
        datas.add(getBean("在道路上会车不按规定通行或者让行的", R.mipmap.icon_type08, 7));
        datas.add(getBean("通过没有交通信号的交叉路口时，未让优先通行的一方先行的", R.mipmap.icon_type05, 3));
        datas.add(getBean("相对方向来车左转弯车辆未让直行车辆，或右转弯车辆未让左转弯车辆先行的", R.mipmap.icon_type06, 4));
        datas.add(getBean("在禁止掉头或者在允许掉头的地方未让正常行驶车辆先行的", R.mipmap.icon_type11, 14));
        datas.add(getBean("车辆进出停车场、停车位或者由路边、非机动车道进出道路与正常行驶车辆、停放车辆发生交通事故的，及在机动车道上违法停车的", R.mipmap.icon_type17, 18));
        datas.add(getBean("不按规定强行超车的", R.mipmap.icon_type13, 9));
        datas.add(getBean("逆向行驶的", R.mipmap.icon_type03, 8));
        datas.add(getBean("不按照交通信号指示通行的", R.mipmap.icon_type12, 5));
        datas.add(getBean("交叉路口先放行车辆未驶离路口时，后放行车辆未让行的", R.mipmap.icon_type07, 6));
        datas.add(getBean("开关车门造成交通事故的", R.mipmap.icon_type16, 17));
        datas.add(getBean("遇前方车辆停车排队或缓慢行驶时，从前方车辆两侧穿插或者超越行驶的", R.mipmap.icon_type19, 12));
        datas.add(getBean("在车道减少的路口、路段，遇前方车辆停车排队或者缓慢行驶时，不依次交替驶入路口、路段的", R.mipmap.icon_type09, 13));
        datas.add(getBean("在只有一条机动车道的道路上，从前车右侧超越的", R.mipmap.icon_type15, 11));
        datas.add(getBean("行径交叉路口、窄桥、弯道、陡坡、隧道、人行横道路段时超车的", R.mipmap.icon_type14, 10));
        datas.add(getBean("车辆装载货物超长、超宽、超高部分或者货物在遗洒、飘散过程种导致交通事故的", R.mipmap.icon_type18, 19));
        datas.add(getBean("在专用车道内行驶或驶入禁行线的", R.mipmap.icon_type10, 16));
        datas.add(getBean("不按规定牵引车辆造成交通事故的", R.mipmap.icon_type20, 20));
        datas.add(getBean("未确保安全的其他情形", R.mipmap.icon_type21, 21));
        return datas;
    }

    /**
     * The type value stored here is the code that getSelectType reports for a checked row.
     */
    private EntityBean getBean(String desc, int icon, int type) {
        EntityBean bean = new EntityBean();
        bean.set("desc", desc);
        bean.set("icon", icon);
        bean.set("type", type);
        return bean;
    }

    /**
     * Works like Android's length filter but also shows a toast whenever input has to be cut.
     */
    public static class MaxLengthFilter implements InputFilter {
        private final int mMax;
        private Context context;

        public MaxLengthFilter(int max, Context context) {
            mMax = max;
            this.context = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range dstart..dend is removed. For example,
            // with a max of 80 and 78 characters present and nothing replaced, keep is 2. Pasting
            // 5 characters then shows the toast and only the first 2 are accepted.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep < (end - start)) {
                UiUtil.showToast(context, "最多只能写80字！");
            }
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                // Returning null tells the EditText to accept the source text unchanged.
                return null; // keep original
            } else {
                keep += start;
                // Stops a surrogate pair from being split. If the last kept char is a high
                // surrogate it is dropped too, and when that leaves nothing, the whole input is
                // rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

        /**
         * @return the maximum length enforced by this input filter
         */
        public int getMax() {
            return mMax;
        }
    }
}
