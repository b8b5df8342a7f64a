// Stand-in for the Baidu Location SDK (not served; a device): reports the fix set with
// setMockLocation (by default one in Zhengzhou; null means no fix can be had) to the registered
// listeners on the main thread, once after start() and then every scanSpan ms (1000 or more) until
// stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation mockLocation = zhengzhou();

    private final LocationClientOption option;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = mockLocation == null ? new BDLocation() : new BDLocation(mockLocation);
            if (!option.isNeedAddress) location.setAddr(null);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        this.option = option;
    }

    public static void setMockLocation(BDLocation location) {
        mockLocation = location;
    }

    private static BDLocation zhengzhou() {
        BDLocation location = new BDLocation();
        location.setLatitude(34.75);
        location.setLongitude(113.60);
        location.setRadius(30);
        location.setLocType(BDLocation.TypeNetWorkLocation);
        location.setAddr(new Address("中国", "河南省", "郑州市", "268", "中原区", "中原中路"));
        return location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
