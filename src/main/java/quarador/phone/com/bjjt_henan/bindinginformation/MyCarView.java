/*
 * Shows the user's vehicles in a list built from the beans passed to the constructor, with a
 * footer row for adding a car. Tapping a row action or the footer opens BindCarView, with the
 * row's bean or with null. setData registers the view as a message listener. Messages 101 and 102
 * re-read the "carinfo" JSON from preferences, take the "car" array under "data" and redraw the
 * adapter. OnDestroy removes that listener and the footer listener and destroys the dialog.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.util.PrefUtils;

import quarador.phone.com.bjjt_henan.Adapter.MyCarAdapter;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

/**
 * 我的机动车
 */

public class MyCarView extends LFView implements View.OnClickListener, ILSMsgListener {
    private Context context = null;
    private View view = null;
    /**
     * Replaced whenever message 101 or 102 brings a newer list.
     */
    private EntityBean[] beans;
    private View addLayout;
    private ListView listView;
    private MyCarAdapter adapter;

    public MyCarView(Context c, EntityBean[] bean) {
        super(c);
        context = c;
        this.beans = bean;
    }

    @Override
    public void refreshByTime() {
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
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        initView();
        // regEvent must follow initView, because addLayout only exists after inflation.
        regEvent(true);
        setData();
    }

    private void initView() {

        view = View.inflate(context, R.layout.view_mycar, null);
        TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
        titleTV.setText("我的机动车");
        view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDestroy();
                closeForm();
            }
        });
        listView = (ListView) view.findViewById(R.id.mycar_lv);

        addLayout = LayoutInflater.from(context).inflate(R.layout.mycar_footview, null, false);
        // The footer sits after the last row. Its clicks reach onClick, which dispatches on
        // mycar_layout_add.
        listView.addFooterView(addLayout);
    }

    private void regEvent(boolean b) {
        if (addLayout != null) {
            addLayout.setOnClickListener(b ? this : null);
        }
    }

    public void setData() {
        // Removed again in OnDestroy.
        addILSMsgListener(this);
        adapter = new MyCarAdapter(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores the clicked car's bean in the view's tag.
                EntityBean bean = (EntityBean) v.getTag();
                bindCar(bean);
            }
        });

        adapter.setData(beans);
        listView.setAdapter(adapter);
    }

    private void bindCar(EntityBean bean) {
        // A null bean opens the bind screen for a new car. A non-null bean opens it for that
        // existing car.
        BindCarView view = new BindCarView(context, bean);
        FrameworkManager.getInstance().showNewForm(context, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mycar_layout_add:
                bindCar(null);
                break;
        }
    }

    @Override
    public Object onLSMsg(int what, Object... args) {
        switch (what) {
            case 101:
            case 102:
                String str = PrefUtils.getString(context, "carinfo", null);
                EntityBean bean = (EntityBean) JSONSerializer.getInstance().DeSerialize(str,
                        EntityBean.class);
                // If the stored JSON gives no bean or no "data" entry, the list is left unchanged.
                EntityBean bean1 = bean == null ? null : bean.getBean("data");
                if (bean1 != null) {
                    beans = bean1.getBeans("car");
                    adapter.setData(beans);
                    adapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
        // Always returns null, whatever the message.
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        view = null;
        regEvent(false);
        removeILSMsgListener(this);
        DialogUtils.destroyDialog();
    }
}
