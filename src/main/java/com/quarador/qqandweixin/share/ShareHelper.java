/*
 * Shares a web page through a QQ client and a WeChat client, both made once in the constructor and
 * kept for the helper's life. The chooser in share maps its four rows onto the three targeted
 * methods. The QQ and Qzone shares show a LoadingDialog through showLoading and hand the SDK a
 * wrapper from cancelling, so the dialog closes on whichever answer QQ gives before the caller's
 * listener hears it. The WeChat share builds the message, then fetches and scales the thumbnail
 * and sends it on a worker thread; the listener hears from that path only when the SDK refuses the
 * send.
 */
package com.quarador.qqandweixin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quarador.qqandweixin.login.FatherWXEntryActivity;
import com.quarador.qqandweixin.login.WXBroadCastReceiver;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shares a web page to QQ friends, Qzone, WeChat friends or WeChat moments. QQ answers through the
 * IUiListener; WeChat answers through the WXBroadCastReceiver broadcast (FatherWXEntryActivity).
 * Each share returns the dialog shown while it runs.
 */
public class ShareHelper {
    /**
     * Width and height in pixels of the WeChat thumbnail; every image is scaled to this square
     * whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private Tencent mTencent;
    private IWXAPI mWXApi;

    /**
     * Both SDK clients get the application context, so the helper keeps no Activity alive; the
     * WeChat app id is also handed to FatherWXEntryActivity together with the context.
     */
    public ShareHelper(Context context, String qqAppId, String wxAppId) {
        mTencent = Tencent.createInstance(qqAppId, context.getApplicationContext());
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, true);
        mWXApi.registerApp(wxAppId);
        FatherWXEntryActivity.setAPPID(wxAppId, context);
    }

    /**
     * Lets the user pick the target and shares there.
     */
    public Dialog share(final Context context, final String title, final String desc, final String url, final String imageUrl,
                        final String appName, final IUiListener listener) {
        // Returns the chooser dialog, not the loading dialog of the share that follows, which this
        // path drops.
        return new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(new String[]{"QQ好友", "QQ空间", "微信好友", "微信朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows map by index: 0 is QQ friend, 1 is Qzone, and 2 and 3 are WeChat,
                        // where which - 2 turns 2 into state 0 (friend) and 3 into state 1
                        // (moments).
                        if (which == 0) {
                            shareToQQFriend(context, title, desc, url, imageUrl, appName, listener);
                        } else if (which == 1) {
                            // Qzone takes a list of image URLs; with no imageUrl the list stays
                            // empty rather than holding null or an empty string.
                            ArrayList<String> images = new ArrayList<>();
                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                images.add(imageUrl);
                            }
                            shareToQzone(context, title, desc, url, images, listener);
                        } else {
                            // No bitmap is passed, so the WeChat thumbnail is downloaded from
                            // imageUrl on the worker thread.
                            shareWXFriendOrQz(which - 2, context, title, desc, url, imageUrl, null, listener);
                        }
                    }
                }).show();
    }

    public Dialog shareToQQFriend(Context context, String title, String summary, String url, String imageUrl, String appName,
                                  IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", appName);
        // context must be an Activity, since both showLoading and the SDK call cast it.
        Dialog dialog = showLoading(context);
        mTencent.shareToQQ((Activity) context, params, cancelling(dialog, listener));
        return dialog;
    }

    public Dialog shareToQzone(Context context, String title, String summary, String url, ArrayList<String> images,
                               IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putStringArrayList("imageUrl", images);
        Dialog dialog = showLoading(context);
        mTencent.shareToQzone((Activity) context, params, cancelling(dialog, listener));
        return dialog;
    }

    /**
     * state 0 shares to a WeChat friend, 1 to the moments. Without WeChat the broadcast says so
     * (WX_NO_APP) and no dialog is shown.
     */
    public Dialog shareWXFriendOrQz(final int state, final Context context, String title, String desc, String url,
                                    final String imageUrl, final Bitmap thumb, final IUiListener listener) {
        // setPackage limits the broadcast to this app's own package; the listener is not called on
        // this path, and callers must allow for the null return.
        if (!mWXApi.isWXAppInstalled()) {
            Intent intent = new Intent(WXBroadCastReceiver.ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(FatherWXEntryActivity.RESULT_KEY, FatherWXEntryActivity.WX_NO_APP);
            context.sendBroadcast(intent);
            return null;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = desc;
        Dialog dialog = showLoading(context);
        // A worker thread is needed because Picasso's get() blocks while it downloads and refuses
        // to run on the main thread.
        new Thread() {
            @Override
            public void run() {
                // A bitmap passed by the caller wins; imageUrl is fetched only when thumb is null,
                // and a failed download just leaves the message without a thumbnail.
                Bitmap image = thumb;
                if (image == null && imageUrl != null && !imageUrl.isEmpty()) {
                    try {
                        image = Picasso.with(context).load(imageUrl).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (image != null) {
                    // For example, a 600×400 image becomes 150×150 with filtering, so its
                    // proportions change.
                    message.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current milliseconds give requests sent in different milliseconds different
                // transaction tags.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = message;
                req.scene = state == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // sendReq only reports whether WeChat took the request; the error is posted to the
                // main looper so the listener runs on the UI thread, and the loading dialog is
                // left open.
                if (!mWXApi.sendReq(req) && listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new UiError(-1, "WeChat did not take the share", null));
                        }
                    });
                }
            }
        }.start();
        return dialog;
    }

    /**
     * The cast means a plain Context, such as the application, fails here with a
     * ClassCastException before any share starts.
     */
    private Dialog showLoading(Context context) {
        Dialog dialog = new LoadingDialog((Activity) context);
        dialog.show();
        return dialog;
    }

    /**
     * Closes the share's dialog when QQ answers, then passes the answer on.
     */
    private IUiListener cancelling(final Dialog dialog, final IUiListener listener) {
        // Each of the three callbacks cancels the dialog first and then forwards the answer, so
        // the dialog closes even when listener is null.
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                dialog.cancel();
                if (listener != null) {
                    listener.onComplete(response);
                }
            }

            @Override
            public void onError(UiError error) {
                dialog.cancel();
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onCancel() {
                dialog.cancel();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        };
    }
}
