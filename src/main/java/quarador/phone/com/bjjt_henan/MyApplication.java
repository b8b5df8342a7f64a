/*
 * The application entry point extends WXApplication, keeps the application context for static
 * access, and registers native modules with the Weex engine so bundle scripts can request them by
 * the registered names. onCreate first suppresses the hidden-API warning, then sets up crash
 * handling and the map SDK, sets the load URL type, and finally registers the modules.
 */
package quarador.phone.com.bjjt_henan;

import android.content.Context;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.quarador.kckpicomet.KckpIcometModule;
import com.quarador.kckppicture.KckpTakePictureModule;
import com.quarador.kckpsound.KckpSoundModule;
import com.quarador.qqandweixin.module.ShareModule;
import com.quarador.signature.KckpSignatureModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.weex.app.WXApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import quarador.phone.com.baidulib.baidu.MapModule;
import quarador.phone.com.bjjt_henan.moudle.KckpUtilModule;
import quarador.phone.com.bjjt_henan.moudle.UserInfoModule;
import quarador.phone.com.bjjt_henan.util.CrashUtils;

public class MyApplication extends WXApplication {
    /**
     * Set in onCreate, so getContext returns null if it is called before the application has been
     * created.
     */
    private static Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        disableAPIDialog();
        // Only WXException is caught, and all steps share one try block. If one registerModule
        // call throws, the modules after it are not registered.
        try {
            CrashUtils.getInstance().init(this);
            SDKInitializer.initialize(this);
            // 2 is the same value the debug screen stores under loadUrlTypeKey when its box is
            // checked for local loading.
            setLoadUrlType(2);
            //注册android & weex扩展模块
            WXSDKEngine.registerModule("MapModule", MapModule.class);

            WXSDKEngine.registerModule("UserInfoModule", UserInfoModule.class);

            WXSDKEngine.registerModule("KckpTakePictureModule", KckpTakePictureModule.class);

            WXSDKEngine.registerModule("KckpUtilModule", KckpUtilModule.class);
            WXSDKEngine.registerModule("KckpSignatureModule", KckpSignatureModule.class);
            WXSDKEngine.registerModule("KckpSoundModule", KckpSoundModule.class);

            WXSDKEngine.registerModule("KckpIcometModule", KckpIcometModule.class);

            WXSDKEngine.registerModule("ShareModule", ShareModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 取消隐藏API警告弹框
     */
    private void disableAPIDialog() {
        // Returns early below API level 28, where hidden-API restrictions and their warning dialog
        // do not exist.
        if (Build.VERSION.SDK_INT < 28) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver and returns
            // the process's ActivityThread instance.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marking the warning as already shown stops the framework from displaying it. Any
            // reflection failure is printed and startup continues.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
