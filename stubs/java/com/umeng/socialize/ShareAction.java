// Stand-in for the Umeng share SDK (not served; a share service). No platform app can be reached here, so
// a share starts and then ends in onError, as the SDK reports a missing client or a platform without keys.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the share board with the display list; the chosen platform is shared to.
     */
    public void open() {
        String[] titles = new String[displayList.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = displayList[i].getTitle();
        }
        new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPlatform(displayList[which]).share();
            }
        }).show();
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        Log.i("ShareAction", "share to " + target + ": " + web);
        if (listener == null) {
            return;
        }
        listener.onStart(target);
        final String reason = PlatformConfig.sKeys.containsKey(target) ? "没有安装" + target.getTitle() + "客户端"
                : target.getTitle() + "未配置appkey";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, new Throwable(reason));
            }
        });
    }
}
