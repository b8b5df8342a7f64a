/*
 * A background service that periodically asks LocationHelper for a location fix and sends each
 * usable fix to a server call, tagged with the caller's uid and token. onCreate registers this
 * service as the helper's callback before onStartCommand schedules the polling Timer. The helper
 * reports back through LocationcallBack, which passes the coordinates to loadData. onDestroy
 * releases the helper and cancels the Timer.
 */
package quarador.phone.com.bjjt_henan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started, not bound; its state is copied from the start intent's extras and reused for every
 * upload.
 */
public class LocationService extends Service implements LocationHelper.LocationCallBack {
    public static String LOCATION = "LOCATION";
    LocationHelper helper;
    Timer timer;
    private String methodName;
    private String uid;
    private String token;
    private String baseurl;

    @Override
    public void onCreate() {
        super.onCreate();
        helper = LocationHelper.getInstance(getApplication());
        helper.setLocationCallBack(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent is expected to carry a Bundle under the LOCATION key holding method,
        // uid, token and baseurl.
        Bundle bundleExtra = intent.getBundleExtra(LOCATION);
        methodName = bundleExtra.getString("method", "");
        uid = bundleExtra.getString("uid", "");
        token = bundleExtra.getString("token", "");
        baseurl=bundleExtra.getString("baseurl","");
        // If any of the four values is empty, no polling is started, although the intent is still
        // marked for redelivery.
        if (TextUtils.isEmpty(methodName)||TextUtils.isEmpty(uid)||TextUtils.isEmpty(token)||TextUtils.isEmpty(baseurl))
            return START_REDELIVER_INTENT;
        // The null check keeps repeated start commands from stacking extra timers; later commands
        // only refresh the stored credentials and URL.
        if (timer==null){
            timer = new Timer();
            // request a location fix every five minutes
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    helper.start();
                }
            }, 0, 300000);
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last intent if it
        // is killed, so the extras are read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void LocationcallBack(String Latitude, String Longitude) {
        // Fixes whose latitude or longitude equals the string form of Double.MIN_VALUE
        // ("4.9E-324") are treated as no fix and skipped.
        if(!Latitude.equals(Double.MIN_VALUE+"")&&!Longitude.equals(Double.MIN_VALUE+"")){
            loadData(Latitude,Longitude);
        }
    }


    /**
     * Sends the coordinates as maplon/maplat, with uid and token, to methodName at baseurl through
     * LoadDataManager4.
     */
    public void loadData(String Latitude, String Longitude) {
        EntityBean entityBean = new EntityBean();
        entityBean.set("maplon", Longitude);
        entityBean.set("maplat", Latitude);
        entityBean.set("uid", uid);
        entityBean.set("token", token);
        LoadDataManager4.getInstance(getApplication()).callService("", baseurl, methodName, entityBean, new LoadDataManagerFather.OnRequestCompleteListener() {

            @Override
            public void onSuccess(String key, String servicesId, Object results) {

            }

            @Override
            public void onFinished(String key, String servicesId) {
            }

            @Override
            public void onError(String key, String servicesId, LoadDataManagerFather.ResultType resultType) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper!=null)
            helper.destroy();
        if (timer!=null){
            // Setting timer to null lets a later onStartCommand on a new instance schedule polling
            // again.
            timer.cancel();
            timer=null;
        }
    }
}
