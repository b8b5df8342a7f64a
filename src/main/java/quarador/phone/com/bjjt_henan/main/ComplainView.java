/*
 * Builds the complaint screen: a multi-choice list of complaint types, a text field capped at 80
 * characters and a submit button. Pressing submit turns the checked rows into a comma-separated
 * list of 1-based type numbers. It then reads the user's name and mobile phone from the
 * application's login info and sends everything through ApiImpI.submitComplain while a progress
 * dialog is shown. The server's "redes" message is toasted, and the form closes only when
 * "restate" is "1". init() must run before any click, since it creates every view that the
 * handlers use; OnDestroy drops them again.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.compensate.NewSelectAccidentView;

/**
 * 投诉
 */
public class ComplainView extends LFView implements View.OnClickListener {
    private View mView;
    private ListView mListView;
    private EditText infoEText;
    private Button mBtn;
    private BaseApplication mApplication;

    /**
     * The context must be a MainActivity, because the cast fails otherwise; the application object
     * is taken from it once and used on every submit.
     */
    public ComplainView(Context context) {
        super(context);
        MainActivity mainActivity = (MainActivity) context;
        mApplication = mainActivity.getAppData();
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        // The framework title bar is hidden because the inflated layout supplies its own title
        // (tv_title) and back button.
        FormParameter formParameter = new FormParameter();
        formParameter.setShowtitle(false);
        return formParameter;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        // Returns null before init() has run and again after OnDestroy has cleared the view.
        return mView;
    }

    @Override
    public void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_complain, null);
        if (mView != null) {
            // 顶部按钮
            TextView contentTV = (TextView) (mView.findViewById(R.id.tv_title));
            contentTV.setText("投诉详情");
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back closes the form first and then releases the listener, adapter and view
                    // references.
                    closeForm();
                    OnDestroy();
                }
            });

            mListView = (ListView) (mView.findViewById(R.id.complain_listview));
            infoEText = (EditText) (mView.findViewById(R.id.complain_edittext));
            mBtn = (Button) (mView.findViewById(R.id.complain_btn));

            // Only the submit button gets a listener here; regEvent(false) in OnDestroy removes it
            // again.
            regEvent(true);

            // Multiple choice lets several types be checked at once; a row's position later
            // becomes its type number in getSelectType.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.item_list_multiple_choice, R.id.checktv1, CommontUtils.getComplainTypes());
            mListView.setAdapter(adapter);

            // 设置最大可输入个数
            infoEText.setFilters(new InputFilter[]{new NewSelectAccidentView.MaxLengthFilter(80, getContext())});
        }
    }

    private void regEvent(boolean isReg) {
        if (mBtn != null) {
            mBtn.setOnClickListener(isReg ? this : null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.complain_btn:
                accidentInfo();
                break;
            default:
                break;
        }
    }

    private void accidentInfo() {
        String types = getSelectType();
        // getSelectType returns null when nothing is checked, so no request is sent until at least
        // one type is chosen.
        if (TextUtils.isEmpty(types)) {
            UiUtil.showToast(getContext(), "请选择投诉类型");
        } else {
            String bh = mApplication.getKckpName();
            String key = mApplication.getToken();
            // Name and phone come from the "userinfo" bean of the stored login info, which must be
            // present here.
            EntityBean bean = mApplication.getLoginInfo().getBean("userinfo");
            String name = bean.getString("name");
            String phone = bean.getString("mobilephone");
            // The description is trimmed and may be empty; only the type selection is required.
            String content = infoEText.getText().toString().trim();

            // The dialog is opened before the request, and both callbacks close it before doing
            // anything else.
            DialogUtils.showDialog(getContext());
            ApiImpI.getInstance(getContext().getApplicationContext()).submitComplain(name, phone, content, types, bh, key, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String exception) {
                    DialogUtils.closeDialog();
                    if (!TextUtils.isEmpty(exception)) {
                        UiUtil.showToast(getContext(), exception);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    DialogUtils.closeDialog();
                    // A null view means OnDestroy already ran while the request was in flight, so
                    // the result is ignored.
                    if (mView != null) {
                        EntityBean resultBean = (EntityBean) result;
                        String msg = resultBean.getString("redes");
                        if (!TextUtils.isEmpty(msg)) {
                            UiUtil.showToast(getContext(), msg);
                        }
                        // Any other "restate" value leaves the form open with its input intact, so
                        // the user can resubmit.
                        if (TextUtils.equals(resultBean.getString("restate"), "1")) {
                            OnDestroy();
                            closeForm();
                        }
                    }
                }
            });

        }
    }

    /**
     * Joins checked positions as 1-based numbers, e.g. rows 0 and 2 checked gives "1,3"; returns
     * null when none are checked.
     */
    private String getSelectType() {
        String type = null;
        StringBuffer types = null;
        SparseBooleanArray sp = mListView.getCheckedItemPositions();
        int count = sp.size();
        int pos;
        for (int i = 0; i < count; i++) {
            pos = sp.keyAt(i);
            // The sparse array can also hold positions that were checked and then unchecked with a
            // false value, so the value is tested, not just the key.
            if (mListView.getCheckedItemPositions().get(pos)) {
                if (TextUtils.isEmpty(types)) {
                    types = new StringBuffer();
                }
                types.append(pos + 1);
                types.append(",");
            }
        }
        if (!TextUtils.isEmpty(types)) {
            type = types.toString();
            // Removes the separator added after the last number, turning "1,3," into "1,3".
            if (type.endsWith(","))
                type = type.substring(0, type.length() - 1);
        }
        return type;
    }

    @Override
    public void OnDestroy() {
        // Unregistering the listener and detaching the adapter lets the list and its rows be
        // released with the view.
        regEvent(false);
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        mView = null;
        mListView = null;
    }


}
