package com.weex.app;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * Tinker shell of the app: the work of the Application is done by TinkerApplicationLike.
 */
public class WXApplication extends TinkerApplication {
    /**
     * Where the Weex pages are loaded from: 1 remote (the bundle URL as given), 2 local (the app's files).
     */
    private int loadUrlType = 1;

    public WXApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "quarador.phone.com.bjjt_henan.tinker.TinkerApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    public void setLoadUrlType(int loadUrlType) {
        this.loadUrlType = loadUrlType;
    }

    public int getLoadUrlType() {
        return loadUrlType;
    }
}
