/*
 * Wraps one Baidu LocationClient in a process-wide singleton. It asks for high-accuracy positions
 * in bd09ll coordinates with GPS enabled. A caller sets a callback and calls start(). The first
 * fix stops the client, so each start yields one reading. destroy() releases the client and clears
 * the singleton, so the next getInstance builds a new one.
 */
package quarador.phone.com.bjjt_henan.service;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 后台单次定位：每次 start() 取一次位置，经纬度以字符串回调
 */
public class LocationHelper implements BDLocationListener {

    private static LocationHelper instance;
    private LocationClient client;
    private LocationCallBack callBack;

    private LocationHelper(Application application) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        client = new LocationClient(application, option);
        client.registerLocationListener(this);
    }

    /**
     * The Application argument is used only on the first call; later calls return the existing
     * instance.
     */
    public static synchronized LocationHelper getInstance(Application application) {
        if (instance == null) {
            instance = new LocationHelper(application);
        }
        return instance;
    }

    public void setLocationCallBack(LocationCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        client.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping on the first fix is what limits each start() to one reading. If the location is
        // null, nothing is reported and the next start() tries again.
        client.stop();
        if (callBack != null && location != null) {
            // Coordinates pass through String.valueOf, so 34.7466 is delivered as "34.7466",
            // latitude first.
            callBack.LocationcallBack(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }
    }

    public synchronized void destroy() {
        client.stop();
        client.unRegisterLocationListener(this);
        callBack = null;
        // Clearing the static field lets the next getInstance create a fresh, registered client.
        // An old reference held elsewhere keeps the stopped client.
        instance = null;
    }

    public interface LocationCallBack {
        void LocationcallBack(String latitude, String longitude);
    }
}
