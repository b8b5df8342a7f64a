/*
 * Shows one reminder screen: the days left for the kind picked by type, plus a button that turns a
 * local reminder on or off. init inflates the layout and wires the clicks. refresh calls the
 * matching ApiImpI request, and the shared callback either fills the screen through showInfo or
 * hides the button and shows the server message. Reminder windows live in one JSON-serialized
 * EntityBean in preferences, keyed by the application's getKckpName value. That bean holds one
 * sub-entry per reminder ("card", carno or carno + "ins") with start and end times, which hasAlarm
 * reads and updateTime rewrites.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;

public class CarInspectView extends LFView implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private TextView carnoTV;
    private TextView dayTV;
    private TextView refreshTV;
    private Button notifyBtn;
    private TextView infoTV;
    private TextView ruleTV;
    private EntityBean bean;
    private LinearLayout infoLayout;
    private String inspectType;
    private String dayStr;
    //0代表驾驶证, 1代表年检, 2代表质保
    private int type;
    private String carno;
    private BaseApplication mApplication;
    private String days;

    /**
     * Used with an explicit type; dayStr is only sent by the type 0 request, and bean and carno
     * stay null here. The context must be a MainActivity because of the cast.
     */
    public CarInspectView(Context context, int type, String day) {
        super(context);
        mContext = context;
        this.type = type;
        this.dayStr = day;
        mApplication = ((MainActivity) context).getAppData();
    }

    /**
     * Used for vehicle reminders: bean also supplies cartype, registertime and insuredtime to the
     * later requests. type stays 0 until setType is called, so setType must run before init.
     */
    public CarInspectView(Context context, EntityBean bean) {
        super(context);
        this.bean = bean;
        mContext = context;
        mApplication = ((MainActivity) context).getAppData();
        carno = bean.getString("carno");
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter param = new FormParameter();
        param.setShowtitle(false);
        return param;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // No parent is passed, so the host frame attaches mView itself through getView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_carinspect, null);
        if (mView != null) {
            TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
            titleTV.setText(CommontUtils.getNotifyStr(type));
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Destroying first drops mView and the listeners before the form closes, so a
                    // request still in flight finds mView null and skips the UI.
                    OnDestroy();
                    closeForm();
                }
            });
            carnoTV = (TextView) mView.findViewById(R.id.carinspect_tv_carno);
            infoLayout = (LinearLayout) mView.findViewById(R.id.carinspect_layout);
            dayTV = (TextView) mView.findViewById(R.id.carinspect_tv_day);
            refreshTV = (TextView) mView.findViewById(R.id.carinspect_tv_refresh);
            infoTV = (TextView) mView.findViewById(R.id.carinspect_tv_info);
            notifyBtn = (Button) mView.findViewById(R.id.carinspect_btn);
            ruleTV = (TextView) mView.findViewById(R.id.carinspect_tv_rule);
            setEvent(true);
            // The rule text and its link are only shown for the annual inspection type; their
            // click opens InspectRuleView.
            if (type == 1) {
                mView.findViewById(R.id.carinspect_tv_ruleinfo).setVisibility(View.VISIBLE);
                ruleTV.setVisibility(View.VISIBLE);
            }
            //如果是驾驶证，则显示我的驾驶证
            if (type == 0) {
                carnoTV.setText("我的驾驶证");
            } else {
                carnoTV.setText(carno);
            }
        }
    }

    /**
     * Type 0 reads the day count straight from "data", while types 1 and 2 read it from "days"
     * inside a nested "data" bean. getDays clamps it, so "-5" becomes "0" and shows the expired
     * text for types 0 and 1. Type 2 always shows "redes". For type 1, an inspectType of "2"
     * switches to the other background and colours and hides the reminder button.
     */
    private void showInfo(EntityBean bean) {
        if (type == 0) {
            days = getDays(bean.getString("data"));
            if (Integer.valueOf(days) <= 0) {
                infoTV.setText("您的驾驶证已期满！");
            } else {
                infoTV.setText(bean.getString("redes"));
            }
        } else {
            EntityBean data = bean.getBean("data");
            days = getDays(data.getString("days"));
            if (type == 1) {
                inspectType = data.getString("type");
                if (Integer.valueOf(days) <= 0) {
                    infoTV.setText("您的年检已过期！");
                } else {
                    infoTV.setText(bean.getString("redes"));
                }
            } else if (type == 2) {
                infoTV.setText(bean.getString("redes"));
            }
        }
        dayTV.setText(days);
        if (type == 1 && TextUtils.equals(inspectType, "2")) {
            infoLayout.setBackgroundResource(R.drawable.circle_other_bg);
            dayTV.setTextColor(mContext.getResources().getColor(R.color.notifyyellow));
            refreshTV.setTextColor(mContext.getResources().getColor(R.color.notifyyellow));
            notifyBtn.setVisibility(View.INVISIBLE);
        } else {
            infoLayout.setBackgroundResource(R.drawable.circle_bg);
            dayTV.setTextColor(mContext.getResources().getColor(R.color.lightyellow));
            refreshTV.setTextColor(mContext.getResources().getColor(R.color.lightyellow));
            notifyBtn.setVisibility(View.VISIBLE);
        }
        //判断是否设了提醒
        if (hasAlarm()) {
            notifyBtn.setText("已设置提醒");
            //取得时间
            long[] time = getValue();
            updateTime(false, time[0], time[1]);
        }
    }

    /**
     * Returns the input only when it parses to a positive int; "15" stays "15", while "-3", "abc"
     * or null all give "0" because the parse failure is swallowed.
     */
    private String getDays(String str) {
        String times = "0";
        try {
            if (Integer.valueOf(str) <= 0) {
                times = "0";
            } else {
                times = str;
            }
        } catch (Exception e) {

        }
        return times;
    }

    /**
     * Passing false clears the three listeners; the null checks cover calls before init has found
     * the views.
     */
    private void setEvent(boolean isAdd) {
        if (refreshTV != null)
            refreshTV.setOnClickListener(isAdd ? this : null);
        if (notifyBtn != null)
            notifyBtn.setOnClickListener(isAdd ? this : null);
        if (ruleTV != null)
            ruleTV.setOnClickListener(isAdd ? this : null);
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carinspect_tv_refresh:
                refresh();
                break;
            case R.id.carinspect_btn:
                setAlarm();
                break;
            case R.id.carinspect_tv_rule:
                //弹出年检办理条件
                InspectRuleView ruleView = new InspectRuleView(mContext);
                FrameworkManager.getInstance().showNewForm(mContext, ruleView);
            default:
                break;
        }
    }

    /**
     * Toggles the reminder: an existing entry is removed, otherwise a window from getValue is
     * stored. Any exception from parsing days or the preference data is only printed, and the
     * button text and toast are skipped.
     */
    private void setAlarm() {
        try {
            if (hasAlarm()) {
                //取消提醒
                updateTime(true, 0L, 0L);
                notifyBtn.setText("提醒我");
                UiUtil.showToast(mContext, "取消提醒成功");
            } else {
                //有效期内提醒
                long[] value = getValue();
                updateTime(false, value[0], value[1]);
                notifyBtn.setText("已设置提醒");
                UiUtil.showToast(mContext, "设置提醒成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Day offsets come from days and go to CommontUtils.getDistanceDate. With days = 100, type 1
     * with inspectType "1" uses offsets 100 and 191, while types 0 and 2 use 10 and 101. Type 1
     * with any other inspectType returns {0, 0}.
     */
    private long[] getValue() {
        long start = 0, end = 0;
        if (type == 1 && TextUtils.equals("1", inspectType)) {
            start = CommontUtils.getDistanceDate(Integer.valueOf(days));
            end = CommontUtils.getDistanceDate(Integer.valueOf(days) + 91);
        } else if (type == 0 || type == 2) {
            start = CommontUtils.getDistanceDate(Integer.valueOf(days) - 90);
            end = CommontUtils.getDistanceDate(Integer.valueOf(days) + 1);
        }
        return new long[]{start, end};
    }

    /**
     * True only when the stored JSON exists and contains a sub-entry under this screen's key; an
     * empty or missing preference means no reminder.
     */
    private boolean hasAlarm() {
        String value = PrefUtils.getString(mContext, mApplication.getKckpName(), null);
        if (!TextUtils.isEmpty(value)) {
            EntityBean car = (EntityBean) JSONSerializer.getInstance().DeSerialize(value, EntityBean.class);
            String key = null;
            if (type == 0) {
                key = "card";
            } else if (type == 1) {
                key = carno;
            } else if (type == 2) {
                key = carno + "ins";
            }
            EntityBean bean = car.getBean(key);
            return bean != null;
        }
        return false;
    }

    //isRemove移除,startTime提醒开始时间,endTime提醒结束时间
    private void updateTime(boolean isRemove, Long startTime, Long endTime) {
        String value = PrefUtils.getString(mContext, mApplication.getKckpName(), null);
        EntityBean car;
        if (TextUtils.isEmpty(value)) {
            car = new EntityBean();
        } else {
            car = (EntityBean) JSONSerializer.getInstance().DeSerialize(value, EntityBean.class);
        }
        String key = null;
        if (type == 0) {
            key = "card";
        } else if (type == 1) {
            key = carno;
        } else if (type == 2) {
            key = carno + "ins";
        }
        if (isRemove) {
            car.remove(key.toLowerCase());
        } else {
            // An existing sub-entry is reused, so only its start and end values are overwritten.
            EntityBean bean = car.getBean(key);
            if (bean == null) {
                bean = new EntityBean();
                car.set(key, bean);
            }
            bean.set("start", startTime);
            bean.set("end", endTime);
        }
        // The whole bean is serialized and written back under the same preference name that
        // hasAlarm reads.
        value = JSONSerializer.getInstance().Serialize(car);
        PrefUtils.setString(mContext, mApplication.getKckpName(), value);
    }

    @Override
    public void refresh() {
        // The dialog is closed in both onSuccess and onError of the shared callback.
        DialogUtils.showDialog(mContext);
        if (type == 0) {
            ApiImpI.getInstance(mContext).driverCheck(dayStr, callBack);
        } else if (type == 1) {
            //车辆年审
            carInspect();
        } else if (type == 2) {
            //保单有效期
            ApiImpI.getInstance(mContext).carWarranty(bean.getString("insuredtime"), callBack);
        }
    }

    //车辆年审
    private void carInspect() {
        String plate = bean.getString("cartype");
        String time = bean.getString("registertime");
        String uid = mApplication.getKckpName();
        String token = mApplication.getToken();
        ApiImpI.getInstance(mContext).carInspect(carno, time, plate, uid, token, callBack);
    }

    /**
     * One callback serves all three request types; showInfo branches on type again to read the
     * response.
     */
    private ApiImpI.RequestCallBack callBack = new ApiImpI.RequestCallBack() {
        @Override
        public void onSuccess(Object object) {
            DialogUtils.closeDialog();
            if (mView != null) {
                String redes;
                EntityBean bean = (EntityBean) object;
                String restate = bean.getString("restate");
                // Only restate "1", "2" or "4" with a non-null, non-empty "data" counts as
                // displayable. Any other answer hides the reminder button and toasts "redes" when
                // present.
                boolean state = TextUtils.equals(restate, "1") || TextUtils.equals(restate, "2") || TextUtils.equals(restate, "4");
                if (state) {
                    Object data = bean.get("data");
                    if (data != null && !"".equals(data)) {
                        //显示数据
                        showInfo(bean);
                        return;
                    }
                }
                notifyBtn.setVisibility(View.INVISIBLE);
                redes = bean.getString("redes");
                if (!TextUtils.isEmpty(redes)) {
                    UiUtil.showToast(getContext(), redes);
                }
            }
        }

        @Override
        public void onError(String msg) {
            DialogUtils.closeDialog();
            if (!TextUtils.isEmpty(msg))
                UiUtil.showToast(mContext, msg);
        }
    };

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Clearing mView makes callbacks arriving after destruction skip all view updates.
        mView = null;
        setEvent(false);
    }
}
