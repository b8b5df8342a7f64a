/*
 * Application delegate driven by Tinker's loader. onBaseContextAttached installs MultiDex, hands
 * this object to TinkerManager and installs Tinker. onCreate then builds the shared
 * BaseApplication holder and initialises the map, image loading, statistics and sharing SDKs
 * against the real Application. Other code reads the holder through getDataApp and stores two
 * integer levels here.
 */
package quarador.phone.com.bjjt_henan.tinker;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import quarador.phone.com.bjjt_henan.tinker.util.TinkerManager;

public class TinkerApplicationLike extends DefaultApplicationLike {

    {
        // The instance initializer runs when the object is constructed, so these sharing platform
        // keys are set before onCreate calls UMShareAPI.get.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    private static final String TAG = "TinkerApplicationLike";
    /**
     * Stays null until onCreate runs, so getDataApp returns null before that point.
     */
    private BaseApplication appData;

    /**
     * 运营
     */
    private int mainLevel;
    /**
     * 历史
     */
    private int histroyLevel;

    public TinkerApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * install multiDex before install tinker
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        // TinkerManager needs this ApplicationLike registered before installTinker(this) can use
        // it.
        TinkerManager.setTinkerApplicationLike(this);
        TinkerManager.setUpgradeRetryEnable(true);

        TinkerManager.installTinker(this);
        // Obtains the Tinker instance for the real Application once installation has been done.
        Tinker.with(getApplication());
    }

    /**
     * Forwards to the real Application, because this delegate is not itself an Application.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onCreate() {
        // The data holder is created directly and given the real Application as its context.
        appData = new BaseApplication();
        appData.setmContext(getApplication());
        // The stored login JSON is read with a null default.
        String loginInfoStr = PrefUtils.getString(getApplication(), "loginInfo", null);
        // restoring the saved token is currently disabled
        if (false && !"".equals(loginInfoStr)) {
            EntityBean loginfo = (EntityBean) JSONSerializer.getInstance().DeSerialize(loginInfoStr, EntityBean.class);
            if (loginfo != null) {
                EntityBean userinfo = loginfo.getBean("userinfo");
                String token = userinfo.getString("token", null);
                appData.setToken(token);
            }
        }

        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplication());
        // Uses the default ImageLoader configuration, which must be initialised before any image
        // is loaded through ImageLoader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplication()));

        /**统计App启动的次数
         * 自动收集用户搜集数据
         */
        StatService.autoTrace(getApplication(), true);
        // The channel that Walle reads from the installed package is reported to StatService, so
        // statistics are split by distribution channel.
        StatService.setAppChannel(getApplication(), WalleChannelReader.getChannel(getApplication()), true);
        // Initialises the sharing API with the application, after the platform keys from the
        // initializer block.
        UMShareAPI.get(getApplication());
    }

    public BaseApplication getDataApp() {
        return this.appData;
    }

    /**
     * Plain holders that start at 0 until a caller sets them.
     */
    public void setMainLevel(int level) {
        this.mainLevel = level;
    }

    public int getMainLevel() {
        return this.mainLevel;
    }

    public void setHistroyLevel(int level) {
        this.histroyLevel = level;
    }

    public int getHistroyLevel() {
        return this.histroyLevel;
    }
}
