/*
 * Shows a safety notice screen that locates the device, then asks the server for an area id for
 * that position before the user may go on to PromptView. initView starts a location request unless
 * the network state is 0, and onReceiveLocation stores the coordinates on the shared application
 * object and calls getAreaId. The server callback in getAreaId stores the area id and address and
 * sets isSuccess. The confirm button opens PromptView at once when isSuccess holds; otherwise it
 * sets isAgain and locates again, so that a later successful lookup opens PromptView by itself.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.util.IntenetUtil;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.BDLocationManager;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * 安全提示页面
 */
public class SafeWarningView extends BaseLFView implements View.OnClickListener,
        BDLocationListener {
    /**
     * Shared application state from the hosting MainActivity; location results and the area id are
     * written here, and the user flag and token for the area request are read from it.
     */
    private BaseApplication mApplication;
    private Context context = null;
    private View view = null;
    // UI
    private Button bt_safewarining_ensure;// 确定添加案卷
    private LinearLayout hn_btn_back;// 返回
    private TextView tv_title;// 标题
    /**
     * Progress dialog shown while locating; cancel keeps the instance, so the confirm button shows
     * it again instead of creating a new one.
     */
    private Dialog dialog;
    /**
     * Location client; created once in initView and released either after a confirm-triggered area
     * lookup succeeds or in OnDestroy.
     */
    private BDLocationManager manager;
    /**
     * True once the server returned an area position; lets the confirm button open PromptView
     * without locating again. A failed permission check and OnDestroy reset it.
     */
    private boolean isSuccess = false;
    /**
     * Set when the user pressed confirm before a successful lookup; it enables the failure toast
     * in onReceiveLocation and makes a successful lookup open PromptView automatically.
     */
    private boolean isAgain = false;

    public SafeWarningView(Context c) {
        super(c);
        context = c;
        // The context must be a MainActivity; any other context fails this cast.
        mApplication = ((MainActivity) c).getAppData();

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // The layout carries its own title text and back button, so the framework title is turned
        // off.
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void init() {
        // initView must run before regEvent, which only attaches listeners to the buttons initView
        // has found.
        initView();
        regEvent(true);
        initHelpView(view, null);
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_safewarning, null);
        bt_safewarining_ensure = (Button) view
                .findViewById(R.id.bt_safewarining_ensure);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("安全提示");

        // Guarded so a repeated initView reuses the existing client and listener.
        if (manager == null) {
            manager = new BDLocationManager(context);
            manager.setLocationListener(this);
        }
        // With a network state of 0 no location is started and no dialog shown, so isSuccess stays
        // false and the confirm button has to start the fix.
        if (IntenetUtil.getNetworkState(context) == 0) {
            Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            manager.startLocation();
            dialog = UiUtil.showProcessDialog(context, "获取位置中...");
        }
    }

    private void regEvent(boolean b) {
        if (bt_safewarining_ensure != null) {
            bt_safewarining_ensure.setOnClickListener(b ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(b ? this : null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                // Closes the form, then releases the location client and listeners through
                // OnDestroy.
                closeForm();
                this.OnDestroy();
                break;
            case R.id.bt_safewarining_ensure:
                // 判断定位权限
                if (!PermissionHelper.checkLocPermissions(context)) {
                    // Without location permission the press stops here and any earlier success is
                    // discarded, so the next press must locate again.
                    isSuccess = false;
                    return;
                }
                if (isSuccess == true) {
                    PromptView promptview = new PromptView(context);
                    FrameworkManager.getInstance().showNewForm(context, promptview);
                } else {
                    // Marks a user-requested retry; the location and area callbacks use it to show
                    // the failure toast or to open PromptView once the area id arrives.
                    isAgain = true;
                    manager.bdLocation();
                    // The dialog is kept after cancel, so an existing one is shown again rather
                    // than replaced.
                    if (dialog == null) {
                        dialog = UiUtil.showProcessDialog(context, "获取位置中...");
                    } else {
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        try {
            // view is nulled in OnDestroy, so a location that arrives after the form closed is
            // ignored.
            if (view == null) {
                return;
            }

            // An empty city code counts as a failed fix; the dialog closes, and the toast appears
            // only for a retry from the confirm button, not for the automatic first attempt.
            if (location == null
                    || StringUtils.isEmpty(location.getCityCode())) {
                if (dialog != null) {
                    dialog.cancel();
                }
                if (isAgain == true) {
                    UiUtil.showToast(context, "定位异常，请检查定位权限和网络连接后重新尝试");
                }
                return;
            }
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());

            // Coordinates are stored as strings of the doubles, e.g. 34.75 becomes "34.75"; the
            // address set here is replaced by the server's map address when the area lookup
            // succeeds.
            mApplication.setLatitude(latitude);
            mApplication.setLongitude(longitude);
            mApplication.setAddress(location.getAddrStr());
            mApplication.setAddressbean(location.getAddress());
            getAreaId(latitude, longitude);
        } finally {
            // The client is stopped after every callback, successful or not, so each confirm press
            // must request a new fix through bdLocation.
            if (manager != null) {
                manager.stop();
            }
        }
    }

    /**
     * 获取区域区号
     */
    private void getAreaId(final String latitude, final String longitude) {
        String userflag = mApplication.getKckpName();
        String token = mApplication.getToken();
        // Argument order is longitude then latitude, the reverse of this method's parameters.
        ApiImpI.getInstance(context).getAreaId(longitude, latitude, userflag, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                if (dialog != null) {
                    dialog.cancel();
                }

                // An empty error text closes the dialog without any message.
                if (!TextUtils.isEmpty(error))
                    UiUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object result) {

                if (dialog != null) {
                    dialog.cancel();
                }

                if (view == null) {
                    return;
                }
                EntityBean bean = (EntityBean) result;
                String restate = bean.getString("restate");
                // Only restate "1" with a data.position bean counts as success; every other reply,
                // including a missing data or position, falls through to the redes toast.
                if (TextUtils.equals(restate, "1")) {
                    EntityBean data = bean.getBean("data");
                    if (data != null) {
                        EntityBean position = data.getBean("position");
                        if (position != null) {
                            String areaid = position.getString("areaid");
                            String address = position.getString("mapaddress");
                            mApplication.setAreaid(areaid);
                            mApplication.setAddress(address);
                            isSuccess = true;
                            // For a retry the next form opens immediately and the location client
                            // is released, since no further fix is needed.
                            if (isAgain == true) {
                                PromptView promptview = new PromptView(context);
                                FrameworkManager.getInstance().showNewForm(context, promptview);
                                isAgain = false;
                                manager.ondestroty();
                                manager = null;
                            }
                            return;
                        }
                    }
                }
                String redes = bean.getString("redes");
                Toast.makeText(context, redes, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void OnDestroy() {
        // With view and dialog cleared, pending location and area-success callbacks return without
        // touching the screen.
        dialog = null;
        view = null;
        regEvent(false);
        isSuccess = false;
        isAgain = false;
        if (manager != null) {
            manager.ondestroty();
            manager = null;
        }
        super.OnDestroy();
    }
}
