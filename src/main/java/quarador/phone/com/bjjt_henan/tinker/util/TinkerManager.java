/*
 * Static holder for Tinker: it stores the ApplicationLike it is given and installs Tinker only
 * once per process.
 */
package quarador.phone.com.bjjt_henan.tinker.util;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * Keeps the ApplicationLike the Tinker shell created and installs Tinker once.
 */
public class TinkerManager {
    private static ApplicationLike applicationLike;
    /**
     * Set after the first install, so repeated installTinker calls return without installing
     * again.
     */
    private static boolean isInstalled = false;

    public static void setTinkerApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static ApplicationLike getTinkerApplicationLike() {
        return applicationLike;
    }

    public static void setUpgradeRetryEnable(boolean enable) {
        // Needs setTinkerApplicationLike to have run first, because it reads the stored
        // ApplicationLike's Application.
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enable);
    }

    public static void installTinker(ApplicationLike appLike) {
        if (isInstalled) {
            return;
        }
        // Installs with the argument passed in; that object is not stored in applicationLike.
        TinkerInstaller.install(appLike);
        isInstalled = true;
    }
}
