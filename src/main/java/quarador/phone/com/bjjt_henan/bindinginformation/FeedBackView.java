/*
 * Shows a feedback screen that lists the user's earlier suggestions and lets them submit new text.
 * init inflates the layout, wires the submit button and registers this view for form messages.
 * Submission sends the text with the cached user's name and phone. On success it reloads the list
 * through refresh and clears the input. isFinish decides whether the back button and message -10
 * return to the main view or close only this form.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.SuggestAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

public class FeedBackView extends LFView implements View.OnClickListener, ILFMsgListener {

    private View view;
    private Context context;
    private EditText contentET;
    private BaseApplication application;
    private TextView commitTV;
    private ListView sugLView;
    private View emptyIV;
    private SuggestAdapter sugAdapter;
    private EntityBean[] sugBeans;
    /**
     * When true, going back calls MainActivity.backToMainView instead of destroying and closing
     * this form. The package-private constructor leaves it false.
     */
    private boolean isFinish;

    FeedBackView(Context context) {
        super(context);
        this.context = context;
    }

    public FeedBackView(Context context, boolean isFinish) {
        super(context);
        this.context = context;
        this.isFinish = isFinish;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter parameter = new FormParameter();
        parameter.setShowtitle(false);
        return parameter;
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Registering with addILFMsgListener lets onLFMsg receive form messages; OnDestroy removes the
     * registration. getAppData requires the context to be a MainActivity.
     */
    @Override
    public void init() {
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_feedback, null);
            if (view != null) {
                TextView carnumTV = (TextView) view.findViewById(R.id.tv_title);
                carnumTV.setText("用户反馈");

                view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFinish) {
                            ((MainActivity) context).backToMainView();
                        } else {
                            OnDestroy();
                            closeForm();
                        }
                    }
                });

                commitTV = (TextView) view.findViewById(R.id.tv_register);
                commitTV.setVisibility(View.VISIBLE);
                // The title bar's tv_register view is reused as a plain text "提交" button, so its
                // compound drawables are cleared.
                commitTV.setCompoundDrawables(null, null, null, null);
                commitTV.setText("提交");

                contentET = (EditText) view.findViewById(R.id.feedback_et_content);
                emptyIV = (View) view.findViewById(R.id.empty_tv);
                sugLView = (ListView) view.findViewById(R.id.feedback_lv);
                sugAdapter = new SuggestAdapter(context);
                sugLView.setAdapter(sugAdapter);

                setListen(true);
                application = ((MainActivity) context).getAppData();
                addILFMsgListener(this);
            }
        }
    }

    /**
     * Passing true attaches this view as the submit click listener and false detaches it. The null
     * check allows the call from OnDestroy even if init never inflated the view.
     */
    private void setListen(Boolean flag) {
        if (commitTV != null) {
            commitTV.setOnClickListener(flag ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                showDialog();
                break;
        }
    }

    /**
     * The input is trimmed, so whitespace-only text counts as empty: it shows a toast and sends
     * nothing.
     */
    private void showDialog() {
        String content = contentET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UiUtil.showToast(context, "请输入您的反馈意见或建议！");
        } else {
            commit(content);
        }
    }


    /**
     * The phone and name come from the cached login userinfo. An empty name is sent as "未知".
     */
    private void commit(String content) {
        String userflag = application.getKckpName();
        String token = application.getToken();
        EntityBean baseBean = application.getLoginInfo().getBean("userinfo");
        String phone = baseBean.getString("mobilephone");
        String name = baseBean.getString("name");
        if (TextUtils.isEmpty(name)) {
            name = "未知";
        }
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context).feedback(userflag, token, name, phone, content, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String des) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(des)) {
                    UiUtil.showToast(context, des);
                }
            }

            @Override
            public void onSuccess(Object response) {
                DialogUtils.closeDialog();
                EntityBean bean = (EntityBean) response;
                String restate = bean.getString("restate");
                String redes = bean.getString("redes");
                // Only restate "1" reloads the list and clears the input. redes is shown for every
                // successful response.
                if (TextUtils.equals(restate, "1")) {
                    refresh();
                    contentET.setText("");
                }
                UiUtil.showToast(context, redes);
            }
        });
    }


    @Override
    public void refreshByTime() {

    }

    /**
     * Only message -10 is handled, and it follows the same rule as the back button. Every message
     * returns null.
     */
    @Override
    public Object onLFMsg(int i, Object... objects) {
        if (i == -10) {
            if (isFinish) {
                ((MainActivity) context).backToMainView();
            } else {
                OnDestroy();
                closeForm();
            }
        }
        return null;
    }

    /**
     * Fetches all of the user's suggestions while showing the loading dialog. The view null check
     * drops responses that arrive after OnDestroy.
     */
    @Override
    public void refresh() {
        String uid = application.getKckpName();
        String token = application.getToken();
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(context).getAllSuggests(uid, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String des) {
                DialogUtils.closeDialog();
                if (!TextUtils.isEmpty(des)) {
                    UiUtil.showToast(context, des);
                }
            }

            @Override
            public void onSuccess(Object response) {
                DialogUtils.closeDialog();
                if (view != null) {
                    EntityBean bean = (EntityBean) response;
                    String restate = bean.getString("restate");
                    if (TextUtils.equals(restate, "1")) {
                        sugBeans = bean.getBeans("data");
                        // For a non-empty list the empty placeholder is hidden. Otherwise the
                        // ListView is told to show it. The adapter receives sugBeans even when it
                        // is null.
                        if (sugBeans != null && sugBeans.length > 0) {
                            emptyIV.setVisibility(View.GONE);
                        } else {
                            sugLView.setEmptyView(emptyIV);
                        }

                        if (sugAdapter != null) {
                            sugAdapter.setDataLists(sugBeans);
                            sugAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        });
    }


    /**
     * Detaches the click listener and the list adapter, removes the message listener and drops the
     * list data.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        setListen(false);
        view = null;
        if (sugLView != null) {
            sugLView.setAdapter(null);
            sugLView = null;
        }
        removeILFMsgListener(this);
        sugBeans = null;
    }

}
