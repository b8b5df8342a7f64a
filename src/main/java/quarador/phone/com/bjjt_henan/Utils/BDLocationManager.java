/*
 * Wraps a Baidu LocationClient to start periodic location updates. Updates start only once the GPS
 * provider is on, or once the user chooses to continue from a prompt. If GPS is off, a dialog
 * either starts locating anyway or opens the system location settings with request code 66.
 * MainActivity hands the result back through activityReturnBitmap, and that call starts locating.
 * The shared client field is created lazily once and cleared in ondestroty. setLocationListener
 * must be called before the client is created, because the listener is registered only at that
 * moment.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;

public class BDLocationManager implements MainActivity.OnActivityReturnBitmap {
    private LocationClient client;
    private BDLocationListener listener;
    private Context context;

    public BDLocationManager(Context context) {
        this.context=context;
        // Only MainActivity is wired to pass activity results back to this object; with any other
        // context, returning from the settings screen does not restart locating through this
        // class.
        if(context instanceof MainActivity){
            ((MainActivity)context).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * @param isReturn 在多个界面使用，只需要MainActivity接收回调
     */
    public BDLocationManager(Context context,boolean isReturn) {
        // Skips the callback registration, so this instance never receives the settings-screen
        // result.
        this.context=context;
    }

    public void startLocation(){
        if(checkGPS()){
            bdLocation();
        }
    }

    /**
     * Tests only the GPS provider, so the dialog appears even when network-based location is
     * available.
     */
    private boolean checkGPS(){
        LocationManager locationManager
                = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // 判断GPS模块是否开启，如果没有则提示开启
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDialog();
            return  false;
        }
        return  true;
    }

    private void showGPSDialog() {
        UiUtils.showDialog(context, R.mipmap.warn, null, "GPS定位功能未开启,是否打开？", "取消", "确定"
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bdLocation();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 66 is the value activityReturnBitmap checks for.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        //主界面的回调为MainActivity，其余为Activity
                        if(context instanceof MainActivity){
                            ((MainActivity)context).startActivityForResult(intent, 66);
                        }else{
                            ((Activity)context).startActivityForResult(intent, 66);
                        }
                    }
                });
}

    /**
     * 开始定位
     */
    public void bdLocation() {
        // The options apply only when the client is first built; later calls reuse the existing
        // client unchanged.
        if (client == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // Requests a fix every 10000 ms, meaning repeated updates every ten seconds rather
            // than a single fix.
            option.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
            option.setIsNeedAddress(true);
            option.setOpenGps(true); // 使用高精度和仅用设备两种定位模式的，参数必须设置为true
            option.setLocationNotify(true);
            option.setIgnoreKillProcess(true);
            option.setAddrType("all");
            client = new LocationClient(context, option);
            // Registers whatever listener is set at this point; a listener set later is never
            // attached to this client.
            client.registerLocationListener(listener);
        }
        // Prevents calling start on a client that is already running.
        if (client != null&&!client.isStarted()) {
            client.start();
        }
    }

    /**
     * 对意图的回调
     */
    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so locating starts even if the user leaves GPS off.
        if (requestCode == 66) {
            bdLocation();
        }
    }

    public void stop(){
        if(client!=null&&client.isStarted()){
            client.stop();
        }
    }

    /**
     * Nulls the client after unregistering, so a later bdLocation builds a fresh client with the
     * current listener.
     */
    public void ondestroty(){
        if(client!=null){
            stop();
            client.unRegisterLocationListener(listener);
            client = null;
        }
    }
    public void setLocationListener(BDLocationListener listener){
        this.listener= listener;
    }
}
