// Stand-in for the Weex SDK (not served; a JS engine and renderer): one page of a host activity.
// It keeps the bundle URL it was given and the modules created for it; it runs and draws no JS.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private String mBundleUrl;
    final Map<String, WXModule> modules = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        WXSDKEngine.sInstances.add(this);
    }

    public Context getContext() {
        return mContext;
    }

    public void render(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    public void onActivityResume() {
        for (WXModule module : modules.values()) {
            module.onActivityResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
        modules.clear();
        WXSDKEngine.sInstances.remove(this);
    }
}
