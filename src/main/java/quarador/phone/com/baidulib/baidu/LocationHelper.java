/*
 * Wraps one Baidu LocationClient that is built on the first start and reused until destroy. start
 * and stop only switch the client on and off, and onReceiveLocation sorts each result into one of
 * the two LocationListener calls. destroy drops both the client and the listener, so a later start
 * builds a new client whose results are ignored.
 */
package quarador.phone.com.baidulib.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：每 10 秒回调一次位置；GPS 未开启时提示一次打开（设置页请求码 66），定位照常进行
 */
public class LocationHelper implements BDLocationListener {

    private Context context;
    private LocationListener listener;
    private LocationClient client;
    /**
     * Set on the first prompt and never reset, so the GPS dialog appears at most once per helper,
     * even across destroy.
     */
    private boolean gpsAsked;

    public LocationHelper(Context context, LocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        // The prompt needs an Activity for the dialog and for startActivityForResult; with any
        // other context the prompt is skipped and location still starts.
        if (!gpsAsked && context instanceof Activity && !isGpsOpen()) {
            gpsAsked = true;
            showGpsDialog();
        }
        if (client == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(10000);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            client = new LocationClient(context, option);
            client.registerLocationListener(this);
        }
        // The isStarted guard lets start be called again without restarting a running client.
        if (!client.isStarted()) {
            client.start();
        }
    }

    private boolean isGpsOpen() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showGpsDialog() {
        new AlertDialog.Builder(context)
                .setMessage("GPS定位功能未开启,是否打开？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).startActivityForResult(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 66);
                    }
                })
                .show();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // After destroy the listener is null, so late results are dropped.
        if (listener == null) return;
        // GPS, network, offline, offline-after-network-failure and cached fixes count as success;
        // any other type, or a null location, is reported as a failure.
        if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation
                && location.getLocType() != BDLocation.TypeOffLineLocation
                && location.getLocType() != BDLocation.TypeOffLineLocationNetworkFail
                && location.getLocType() != BDLocation.TypeCacheLocation)) {
            listener.locationFail();
        } else {
            listener.locationSuccess(location);
        }
    }

    public void stop() {
        if (client != null && client.isStarted()) {
            client.stop();
        }
    }

    public void destroy() {
        if (client != null) {
            stop();
            client.unRegisterLocationListener(this);
            client = null;
        }
        listener = null;
    }

    public interface LocationListener {
        void locationSuccess(BDLocation location);

        void locationFail();
    }
}
