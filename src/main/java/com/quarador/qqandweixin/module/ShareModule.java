/*
 * Exposes share actions to Weex JavaScript, and each exposed method first parses its JSON argument
 * into a ShareBean. startToSharePage passes the fields to ShareAppActivity as intent extras. The
 * other methods hand them to a lazily built ShareHelper for QQ, Qzone or WeChat sharing. Every
 * method that calls ShareHelper stores the returned dialog in one field, and the QQ listeners, the
 * WeChat broadcast callback and onActivityResume all cancel it. QQ results come back through
 * onActivityResult into the Tencent SDK. WeChat results arrive as a broadcast carrying an int
 * "resultKey", caught by a receiver that is registered at most once and unregistered on destroy.
 */
package com.quarador.qqandweixin.module;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quarador.qqandweixin.login.WXBroadCastReceiver;
import com.quarador.qqandweixin.share.ShareAppActivity;
import com.quarador.qqandweixin.share.ShareHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareModule extends WXModule {
    /**
     * Created on first use and reused, so it keeps the QQ and WeChat app ids from the first bean
     * it was built with.
     */
    private ShareHelper shareHelper;

    /**
     * One cached listener serves both the QQ friend and Qzone shares.
     */
    private BaseUIListener iUiListener;

    /**
     * Holds the dialog from the most recent ShareHelper call, and a new share overwrites it.
     * Listeners read this field only when they fire, so they cancel whichever dialog is stored at
     * that moment.
     */
    private Dialog dialog;

    /**
     * Non-null only while registered. regWXBroadCast checks it to avoid a second registration, and
     * onActivityDestroy resets it.
     */
    private WXBroadCastReceiver wxBroadCastReceiver;


    @JSMethod(uiThread = true)
    public void startToSharePage(final String json, JSCallback callback) {
        try {
            // Bad JSON or a null context throws here, and the catch only prints the stack trace,
            // so the call ends silently.
            ShareBean shareBean = JSON.parseObject(json, ShareBean.class);
            Intent intent = new Intent(mWXSDKInstance.getContext(), ShareAppActivity.class);
            intent.putExtra(ShareAppActivity.SHARE_URL_KEY, shareBean.shareUrl);
            intent.putExtra(ShareAppActivity.SHARE_APPNAME_KEY, shareBean.appName);
            intent.putExtra(ShareAppActivity.SHARE_DES_KEY, shareBean.shareDesc);
            intent.putExtra(ShareAppActivity.SHARE_Logo_KEY, shareBean.shareLogo);
            intent.putExtra(ShareAppActivity.QQ_APPID_KEY, shareBean.qqAppId);
            intent.putExtra(ShareAppActivity.WX_APPID_KEY, shareBean.wxAppId);
            intent.putExtra(ShareAppActivity.WX_IMAGE_URL, shareBean.shareImageUrl);
            mWXSDKInstance.getContext().startActivity(intent);
            regWXBroadCast();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JSMethod(uiThread = true)
    public void startToShareDialog(final String json, JSCallback callback) {
        try {
            ShareBean shareBean = JSON.parseObject(json, ShareBean.class);
            dialog = getShareHelper(shareBean).share(mWXSDKInstance.getContext(), shareBean.shareTitle, shareBean.shareDesc, shareBean.shareUrl, shareBean.shareImageUrl, shareBean.appName, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    show("分享成功");

                }

                @Override
                public void onError(UiError uiError) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    show("分享失败");
                }

                @Override
                public void onCancel() {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    show("取消分享");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JSMethod(uiThread = true)
    public void shareToQQFriend(final String json, JSCallback callback) {
        try {
            ShareBean shareBean = JSON.parseObject(json, ShareBean.class);
            dialog = getShareHelper(shareBean).shareToQQFriend(mWXSDKInstance.getContext(), shareBean.shareTitle, shareBean.shareDesc, shareBean.shareUrl, shareBean.shareLogo, shareBean.appName, getiUiListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JSMethod(uiThread = true)
    public void shareToQzone(final String json, JSCallback callback) {
        try {
            ShareBean shareBean = JSON.parseObject(json, ShareBean.class);
            dialog = getShareHelper(shareBean).shareToQzone(mWXSDKInstance.getContext(), shareBean.shareTitle, shareBean.shareDesc, shareBean.shareUrl, new ArrayList<String>(), getiUiListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JSMethod(uiThread = true)
    public void shareWXFriend(final String json, JSCallback callback) {
        try {
            ShareBean shareBean = JSON.parseObject(json, ShareBean.class);
            shareWXOrFriendQz(0, shareBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JSMethod(uiThread = true)
    public void shareWXQz(final String json, JSCallback callback) {
        try {
            ShareBean shareBean = JSON.parseObject(json, ShareBean.class);
            shareWXOrFriendQz(1, shareBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first call builds the helper from that bean's qqAppId and wxAppId and registers the
     * WeChat receiver at the same time. Later beans with other ids still get this first helper.
     */
    private ShareHelper getShareHelper(ShareBean shareBean) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(mWXSDKInstance.getContext(), shareBean.qqAppId, shareBean.wxAppId);
            regWXBroadCast();
        }
        return shareHelper;
    }

    private BaseUIListener getiUiListener() {
        if (iUiListener == null) {
            iUiListener = new BaseUIListener();
        }
        return iUiListener;
    }


    /**
     * Passes appName where the other paths pass a title, and sends null for the two arguments
     * after the url. Unlike the dialog path's listener, onCancel here shows no toast.
     */
    private void shareWXOrFriendQz(int state, ShareBean shareBean) {
        dialog = getShareHelper(shareBean).shareWXFriendOrQz(state, mWXSDKInstance.getContext(), shareBean.appName, shareBean.shareDesc, shareBean.shareUrl, null, null, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (dialog != null) {
                    dialog.cancel();
                }
                show("分享成功");
            }

            @Override
            public void onError(UiError uiError) {
                if (dialog != null) {
                    dialog.cancel();
                }
                show("分享失败");
            }

            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }

    private void show(String msg) {
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner class so it can reach the module's dialog field and show. onCancel only dismisses the
     * dialog, with no toast.
     */
    public class BaseUIListener implements IUiListener {


        @Override
        public void onComplete(Object o) {
            if (dialog != null) {
                dialog.cancel();
            }
            show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            if (dialog != null) {
                dialog.cancel();
            }
            show("分享失败");
        }

        @Override
        public void onCancel() {
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (wxBroadCastReceiver != null) {
            mWXSDKInstance.getContext().unregisterReceiver(wxBroadCastReceiver);
            wxBroadCastReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUIListener());
    }

    /**
     * The early return means repeated share calls add only one receiver.
     */
    private void regWXBroadCast() {
        if (wxBroadCastReceiver != null) {
            return;
        }
        wxBroadCastReceiver = new WXBroadCastReceiver();
        wxBroadCastReceiver.setOnWXResultListener(new WXBroadCastReceiver.OnWXResultListener() {
            @Override
            public void onResult(Intent intent) {
                if (dialog != null) {
                    dialog.cancel();
                }
                if (intent != null) {
                    // A missing resultKey defaults to 0 and falls through to the failure toast.
                    // For example, 1 shows success, 2 shows cancel and -1 shows the
                    // WeChat-not-installed message.
                    int state = intent.getIntExtra("resultKey", 0);
                    if (state == 1) {
                        show("分享成功");
                    } else if (state == 2) {
                        show("取消分享");
                    } else if (state == -1) {
                        show("没有安装微信APP");
                    } else {
                        show("分享失败");
                    }

                } else {
                    show("分享失败");
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with exactly this action reach the receiver, so the sender must use the
        // same string.
        intentFilter.addAction("com.quarador.qqandweixinlogin.WXBroadCastReceiver");
        mWXSDKInstance.getContext().registerReceiver(wxBroadCastReceiver, intentFilter);
    }

}
