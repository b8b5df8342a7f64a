/*
 * Exposes device helpers to Weex JavaScript pages. Each @JSMethod runs on the UI thread and uses
 * the context of the owning Weex instance. A method either reports a value through a JSCallback or
 * starts a screen. The navigation methods cast that context to QuaradorWeexActivity, so they act
 * only when that activity hosts the page; a failed cast is caught and the call does nothing. The
 * query methods invoke their callback from a finally block, so JavaScript still gets a default
 * (false, 0 or [0, 0]) when the lookup throws.
 */
package quarador.phone.com.bjjt_henan.moudle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.weex.app.QuaradorWeexActivity;

import quarador.phone.com.bjjt_henan.NativePage.MapAroundAccidentActivity;
import quarador.phone.com.bjjt_henan.NativePage.MapChargingActivity;
import quarador.phone.com.bjjt_henan.NativePage.MapLocationActivity;
import quarador.phone.com.bjjt_henan.NativePage.MapSearchActivity;

public class KckpUtilModule extends WXModule {
    /**
     * 常用功能-系统是否打开了GPS
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void isGpsOpen(JSCallback callback) {
        // Stays false if the service lookup or the provider check throws, so the page reads any
        // failure as GPS being off.
        boolean ret = false;
        try {
            // The manager is fetched again on every call and stored in the field, replacing any
            // earlier one.
            locationManager = (LocationManager) mWXSDKInstance.getContext().getSystemService(Context.LOCATION_SERVICE);
            ret = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    /**
     * Written only by isGpsOpen; no other method here reads it.
     */
    private LocationManager locationManager;

    /**
     * 常用功能-去打开GPS
     */
    @JSMethod(uiThread = true)
    public void openGps() {
        try {
            // Throws ClassCastException, caught below, when the Weex instance runs in any other
            // context type.
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                Intent openGPSIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings. The result goes to the activity's
                // onActivityResult under request code 0x0800. Nothing here waits for that result
                // or checks GPS again, so the page has to call isGpsOpen again itself.
                activity.startActivityForResult(openGPSIntent, 0x0800);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充电桩
     */
    @JSMethod(uiThread = true)
    public void showChargingPile() {
        try {
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                // Starts the same charging map screen that goToChargingMap starts.
                Intent openIntent = new Intent(activity, MapChargingActivity.class);
                activity.startActivity(openIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去当前位置的地图
     */
    @JSMethod(uiThread = true)
    public void goToLocationMap() {
        try {
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                Intent openIntent = new Intent(activity, MapLocationActivity.class);
                activity.startActivity(openIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去充电桩地图
     */
    @JSMethod(uiThread = true)
    public void goToChargingMap() {
        try {
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                Intent openIntent = new Intent(activity, MapChargingActivity.class);
                activity.startActivity(openIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 附近事故点地图
     */
    @JSMethod(uiThread = true)
    public void goToAroundAccidentMap(String jsonString) {
        try {
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                Intent openIntent = new Intent(activity, MapAroundAccidentActivity.class);
                // The JSON text goes through unparsed under the extra key jsonString, and the
                // target activity has to read it from there.
                openIntent.putExtra("jsonString", jsonString);
                activity.startActivity(openIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事故地图搜索地图
     */
    @JSMethod(uiThread = true)
    public void goToSearchMap(String jsonString) {
        try {
            QuaradorWeexActivity activity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (activity != null) {
                Intent openIntent = new Intent(activity, MapSearchActivity.class);
                // Uses the same extra key as goToAroundAccidentMap, so both map screens receive
                // their input the same way.
                openIntent.putExtra("jsonString", jsonString);
                activity.startActivity(openIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取android系统状态栏高度(像素)
     *
     * @param callback {
     *                 result: int
     *                 }
     */
    @JSMethod(uiThread = true)
    public void getStatusBarHeight(JSCallback callback) {
        int result = 0;
        try {
            Context mContext = mWXSDKInstance.getContext();
            // Looks up the framework dimension status_bar_height by name. getIdentifier returns 0
            // when it is missing, which leaves the result at 0.
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // Converts the dimension to whole pixels for the current density; for example,
                // 24dp on a 3.0 density screen gives 72.
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * Android系统获取屏幕的高度和宽度(像素)
     *
     * @param callback {
     *                 result: int[] (下标0为寛，下标1为高)
     *                 }
     */
    @JSMethod(uiThread = true)
    public void getScreeWidthHeight(JSCallback callback) {
        int res_width = 0;
        int res_height = 0;
        try {
            Context mContext = mWXSDKInstance.getContext();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screenWidth = 0;
            int screenHeight = 0;
            // On API 17 and later, getRealMetrics gives the full physical display including the
            // system bars. Older releases only have getSize, which reports the area available to
            // the app, so the two branches can return different sizes on the same hardware.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            } else {
                Point point = new Point();
                display.getSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
            }

            res_width = screenWidth;
            res_height = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                // The array holds width then height and follows the current rotation; a 1080x1920
                // phone in portrait gives [1080, 1920]. A result of [0, 0] means the lookup
                // failed.
                callback.invoke(new int[]{res_width, res_height});
            }
        }
    }
}
