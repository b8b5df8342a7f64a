/*
 * Shows a tip form asking the user to turn on GPS; its button opens the system location settings
 * through the hosting MainActivity with request code 1. init registers this view with MainActivity
 * to receive activity results. When request 1 returns, the form closes itself and opens a fresh
 * OpenGpsView if the GPS provider is still off, or a SafeWarningView once it is on. The back
 * button closes the form and detaches its listeners.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

public class OpenGpsView extends BaseLFView implements View.OnClickListener,MainActivity.OnActivityReturnBitmap{

    private Context context = null;
    private View view = null;
    /**
     * 顶部标题
     */
    private TextView tv_title;
    /**
     * 返回按钮
     */
    private LinearLayout hn_btn_back;
    /**
     * 打开GPS的按钮
     */
    private Button bt_opengps;

    public OpenGpsView(Context c) {
        super(c);
        this.context = c;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter formParam = new FormParameter();
        formParam.setShowtitle(false);
        return formParam;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void init() {
        initView();
        regEvent(true);
        // Results only reach activityReturnBitmap when the context is a MainActivity; with any
        // other context, returning from settings does nothing here.
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
        //设置提示
        initHelpView(view,null);
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_opengps, null);
        bt_opengps = (Button) view.findViewById(R.id.bt_opengps);
        hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("温馨提示");

    }

    private void regEvent(boolean isRegiste) {
        if (null != bt_opengps) {
            bt_opengps.setOnClickListener(isRegiste ? this : null);
        }
        if (hn_btn_back != null) {
            hn_btn_back.setOnClickListener(isRegiste?this:null);
        }
    }
    /**
     * 点击回调方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back:
                closeForm();
                OnDestroy();
                break;
            case R.id.bt_opengps:
                // The request code 1 used here must match the check in activityReturnBitmap.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startActivityForResult(intent, 1);
                }
                break;
        }
    }

    /**
     * Ignores the result code and data and only re-checks the GPS state, so the prompt keeps
     * reappearing as a new form until the provider is enabled.
     */
    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            closeForm();
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // "gps" is the string value of LocationManager.GPS_PROVIDER.
            if (!locationManager.isProviderEnabled("gps")) {
                OpenGpsView opengpsview = new OpenGpsView(context);
                FrameworkManager.getInstance().showNewForm(context, opengpsview);
            } else {
                SafeWarningView safewarningview = new SafeWarningView(context);
                FrameworkManager.getInstance().showNewForm(context, safewarningview);
            }
        }
    }
}
