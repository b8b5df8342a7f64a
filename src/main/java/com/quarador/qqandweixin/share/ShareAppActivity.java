/*
 * Share page that reads share parameters from its launch intent, shows a QR image and offers four
 * buttons for QQ friend, Qzone and two WeChat shares through ShareHelper. The QR image is either a
 * local drawable or one built from the share url and a logo. The logo is loaded on a background
 * thread with Picasso, then posted to ImageHandler, which draws the QR through QRCodeHelper. Each
 * share stores its returned dialog in one field. That field is cancelled when a QQ listener fires
 * or when the WeChat broadcast receiver gets a result. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy.
 */
package com.quarador.qqandweixin.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarador.qqandweixin.R;
import com.quarador.qqandweixin.login.WXBroadCastReceiver;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareAppActivity extends AppCompatActivity {
    /**
     * These extra keys must equal the ones the launcher uses. ShareModule sets every one except
     * SHARE_LOCAL_QRCODE_IMAGE_ID_KEY.
     */
    public static final String SHARE_URL_KEY = "shareUrlKey";
    public static final String SHARE_Logo_KEY = "shareQrcodeImageKey";
    public static final String SHARE_LOCAL_QRCODE_IMAGE_ID_KEY = "shareLocalQrcodeImageKey";
    public static final String SHARE_APPNAME_KEY = "shareAPPNameKey";
    public static final String SHARE_DES_KEY = "shareDesKey";
    public static final String QQ_APPID_KEY = "qqAppIDKey";
    public static final String WX_APPID_KEY = "wxAppIdKey";
    public static final String WX_IMAGE_URL = "imageUrl";
    private String imageUrl;
    private String shareUrl;
    public ImageView shareImageQrcode;
    private RelativeLayout mMyShareBackRl;
    private LinearLayout shareQQLayout;
    private LinearLayout shareQQSLayout;
    private LinearLayout shareWXLayout;
    private LinearLayout shareWXFLayout;
    private ShareHelper shareHelper;
    private String shareAPPLogoId;
    private String shareAppName;
    private String shareDes;
    /**
     * -1 means no local drawable was given. In that case the QR is generated from shareUrl and the
     * logo url.
     */
    private int shareLocalImageID = -1;
    private String qqAppID;
    private String wxAppID;

    /**
     * Built lazily by getiUiListener. onActivityResult passes this field, which stays null until a
     * QQ or Qzone button has been tapped.
     */
    private BaseUiListener iUiListener;

    /**
     * Dialog from the latest share tap. Every result path cancels it, and a new tap overwrites it.
     */
    private Dialog dialog;
    private WXBroadCastReceiver wxBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);
        shareImageQrcode = (ImageView) findViewById(R.id.share_iv_qrcode);
        mMyShareBackRl = (RelativeLayout) findViewById(R.id.myShare);


        // Tapping the back area just finishes the activity.
        mMyShareBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareAppActivity.this.finish();
            }
        });

        shareQQLayout = (LinearLayout) findViewById(R.id.shareQQLayout);
        shareQQLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareAppName fills both the title and app-name slots, and the image is the url
                // read from WX_IMAGE_URL.
                dialog = getShareHelper().shareToQQFriend(ShareAppActivity.this, shareAppName, shareDes, shareUrl, imageUrl, shareAppName, getiUiListener());
            }
        });

        shareQQSLayout = (LinearLayout) findViewById(R.id.shareQQSLayout);
        shareQQSLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Qzone share with an empty image list.
                dialog = getShareHelper().shareToQzone(ShareAppActivity.this, shareAppName, shareDes, shareUrl, new ArrayList<String>(), getiUiListener());
            }
        });

        shareWXLayout = (LinearLayout) findViewById(R.id.shareWXLayout);
        shareWXLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 here and 1 for the other WeChat button; ShareHelper decides what each
                // value selects.
                shareWXOrFriendQz(0);
            }
        });

        shareWXFLayout = (LinearLayout) findViewById(R.id.shareWXFLayout);
        shareWXFLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWXOrFriendQz(1);
            }
        });

        // The listeners above read these fields only when tapped. Because taps come after
        // onCreate, the listeners see the values read here.
        if (getIntent() != null) {
            shareUrl = getIntent().getStringExtra(SHARE_URL_KEY);
            shareAPPLogoId = getIntent().getStringExtra(SHARE_Logo_KEY);
            shareAppName = getIntent().getStringExtra(SHARE_APPNAME_KEY);
            shareDes = getIntent().getStringExtra(SHARE_DES_KEY);
            shareLocalImageID = getIntent().getIntExtra(SHARE_LOCAL_QRCODE_IMAGE_ID_KEY, -1);
            imageUrl = getIntent().getStringExtra(WX_IMAGE_URL);
            wxAppID = getIntent().getStringExtra(WX_APPID_KEY);
            qqAppID = getIntent().getStringExtra(QQ_APPID_KEY);
        }
        // A local drawable id wins. Otherwise the QR is generated only when both the logo url and
        // the share url are present; if not, the image view stays as the layout left it.
        if (shareLocalImageID != -1) {
            shareImageQrcode.setBackgroundResource(shareLocalImageID);
        } else {
            if (shareAPPLogoId != null && shareUrl != null) {
                showImage(shareUrl, shareAPPLogoId);
            }
        }
        // Must pair with the unregisterReceiver in onDestroy.
        regWXBroadCast();

    }


    /**
     * Built on the first tap from the app ids read in onCreate, then reused.
     */
    private ShareHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this, qqAppID, wxAppID);
        }
        return shareHelper;
    }

    private BaseUiListener getiUiListener() {
        if (iUiListener == null) {
            iUiListener = new BaseUiListener();
        }
        return iUiListener;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy. This relies on onCreate having registered the
        // receiver.
        unregisterReceiver(wxBroadCastReceiver);
        super.onDestroy();
    }

    private void regWXBroadCast() {
        // Creates a new receiver on each call; onCreate is the only caller.
        wxBroadCastReceiver = new WXBroadCastReceiver();
        wxBroadCastReceiver.setOnWXResultListener(new WXBroadCastReceiver.OnWXResultListener() {
            @Override
            public void onResult(Intent intent) {
                if (dialog != null) {
                    dialog.cancel();
                }
                if (intent != null) {
                    // A missing resultKey defaults to 0 and shows the failure toast. 1 shows
                    // success, 2 shows cancel and -1 shows the WeChat-not-installed message.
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
        intentFilter.addAction("com.quarador.qqandweixinlogin.WXBroadCastReceiver");
        registerReceiver(wxBroadCastReceiver, intentFilter);
    }

    private void shareWXOrFriendQz(int state) {
        // Unlike ShareModule, this passes imageUrl as the image; the argument after it is null.
        dialog = getShareHelper().shareWXFriendOrQz(state, this, shareAppName, shareDes, shareUrl, imageUrl, null, new IUiListener() {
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
    }

    private void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the module's listener, onCancel here also shows the cancel toast.
     */
    public class BaseUiListener implements IUiListener {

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
    }

    /**
     * Created by the first showImage call and bound to that call's url.
     */
    private ImageHandler imageHandler;

    /**
     * Static, so it holds no implicit reference to the activity. The activity is kept only weakly,
     * and messages are dropped once it has been collected.
     */
    static class ImageHandler extends Handler {
        private ImageView codeView;
        private String url;
        WeakReference<Activity> mWeakReference;
        /**
         * Created on the first handled message and reused after that.
         */
        private QRCodeHelper qrCodeHelper;

        public ImageHandler(Activity activity, String url, ImageView imageView) {
            codeView = imageView;
            this.url = url;
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mWeakReference.get();
            if (activity != null) {
                // Only what == 1 is handled, with obj holding the downloaded logo. The logo and
                // url go to createQRImage with 300 as the second argument, and the result is set
                // on the view.
                switch (msg.what) {
                    case 1:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (qrCodeHelper == null) {
                            qrCodeHelper = new QRCodeHelper();
                        }
                        codeView.setImageBitmap(qrCodeHelper.createQRImage(url, 300, bitmap));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Picasso's get() blocks, so the logo loads on a new thread. The Bitmap then goes to
     * imageHandler, which was created on the main thread in onCreate and so updates the view
     * there.
     */
    private void showImage(final String url, final String thumb) {
        try {
            // An existing handler is reused, so its url stays the one from the first call.
            if (imageHandler == null) {
                imageHandler = new ImageHandler(ShareAppActivity.this, url, shareImageQrcode);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An IOException leaves the QR image unset, and only the stack trace is
                        // printed.
                        Bitmap logo = Picasso.with(ShareAppActivity.this).load(thumb).get();
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = logo;
                        imageHandler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards QQ results to the Tencent SDK with the cached listener, so the stored dialog is
        // cancelled and a toast shown.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }
}
