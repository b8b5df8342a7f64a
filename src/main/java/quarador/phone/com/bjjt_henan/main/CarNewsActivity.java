/*
 * Shows a news page in a web view under a fixed title bar and lets the user collect or share the
 * article on screen. A stack of HashMap entries follows the web view's navigation. The entry from
 * the launching intent is pushed first, and each page that the page script reports through the
 * "jsobj" bridge is passed to a Handler and pushed on the main thread. The top entry holds the
 * url, title, image and an "isCollect" flag of "1", "0" or "-1". The collect check and the collect
 * toggle write that flag, and the back button restores it after popping. Sharing builds a web link
 * from the top entry through the share SDK.
 */
package quarador.phone.com.bjjt_henan.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.WebViewHelper;
import quarador.phone.com.bjjt_henan.tinker.TinkerApplicationLike;
import quarador.phone.com.bjjt_henan.tinker.util.TinkerManager;

import org.json.JSONObject;

/*资讯模块*/

public class CarNewsActivity extends Activity implements View.OnClickListener{

    /**
     * Message code that the bridge uses to hand a page's JSON to the handler; onDestroy removes
     * pending messages with this code.
     */
    private static final int LOAD_URL = 0;
    private BaseApplication application;
    private WebViewHelper webViewHelper;
    private Dialog dialog;
    private MyHandler mHanler;
    /**
     * Raw stack of HashMap entries, one per page in the web view's history, with the top entry
     * being the page shown; the collect, share and back logic all peek at it.
     */
    private Stack mStack;
    private LinearLayout collectLayout,shareLayout;
    private ImageView collectIV;
    /**
     * Progress dialog for the share SDK; it is created lazily on the first share start and closed
     * on share error or when the activity resumes.
     */
    private ProgressDialog umDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The layout is built in code: a 50dp title bar inflated from activity_carnews, then the
        // web view filling the rest.
        LinearLayout bodyLayout = new LinearLayout(this);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        View titleView = View.inflate(this, R.layout.activity_carnews, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.dip2Px(50));
        bodyLayout.addView(titleView,layoutParams);

        if(webViewHelper == null){
            webViewHelper = new WebViewHelper(this);
        }
        View webView = webViewHelper.getView();
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyLayout.addView(webView,webParams);

        setContentView(bodyLayout);
        // initViews must run before initValues, because initValues may call checkCollect, which
        // changes the visibility of collectLayout and shareLayout.
        initViews();
        initValues();
    }

    private void initViews() {
        findViewById(R.id.hn_btn_back).setOnClickListener(this);
        collectLayout = (LinearLayout) findViewById(R.id.carnews_layout_collect);
        collectIV = (ImageView) findViewById(R.id.carnews_iv_collect);
        collectLayout.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.carnews_layout_share);
        shareLayout.setOnClickListener(this);
    }


    public TinkerApplicationLike getAppLike(){
        return (TinkerApplicationLike) TinkerManager.getTinkerApplicationLike();
    }

    public BaseApplication getAppData(){
        // Returns null when TinkerManager has no application-like object.
        return getAppLike() == null ? null : getAppLike().getDataApp();
    }

    /**
     * The JS bridge is registered before the first url loads, so the page can call jsobj.loadUrl.
     * Without a "databean" extra nothing loads and the stack stays empty.
     */
    private void initValues() {
        application = getAppData();
        mHanler = new MyHandler(this);
        mStack = new Stack();
        webViewHelper.addJSInterface(new JSObject(),"jsobj");
        HashMap bean = (HashMap) getIntent().getSerializableExtra("databean");
        if(bean != null){
            String url = (String) bean.get("url");
            webViewHelper.loadUrl(url);
            // Pushed before checkCollect, because checkCollect peeks at the stack top to store the
            // flag.
            mStack.push(bean);
            checkCollect(url);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.hn_btn_back:
                onBackPressed();
                break;

            case R.id.carnews_layout_share:
                shareNews();
                break;

            case R.id.carnews_layout_collect:
                // Collecting works on the web view's current url, while the success callback
                // writes the new flag to the top stack entry.
                String curUrl = webViewHelper.getCurrentUrl();
                collectNews(curUrl);
                break;
        }

    }

    /**
     * 资讯收藏/取消收藏
     * @param url
     */
    private void collectNews(String url){
        // The article id is the "id" query parameter, so a url ending in "?id=42" gives "42" and a
        // url without it gives null.
        String id = Uri.parse(url).getQueryParameter("id");
        String userflag = application.getKckpName();
        String token = application.getToken();
        // One dialog is reused across requests: the first call creates it and later calls show it
        // again.
        if(dialog == null) {
            dialog = UiUtil.showProcessDialog(this,"加载中...");
        }else {
            dialog.show();
        }
        ApiImpI.getInstance(getApplicationContext()).collectNews(userflag, token, id, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                // dialog becomes null only in onDestroy, so a response that arrives after the
                // activity is destroyed is dropped without a toast.
                if(dialog != null){
                    if(dialog.isShowing())
                        dialog.dismiss();

                    if (!TextUtils.isEmpty(error))
                        UiUtil.showToast(CarNewsActivity.this, error);
                }

            }

            @Override
            public void onSuccess(Object result) {
                if(dialog != null){
                    if(dialog.isShowing())
                        dialog.dismiss();

                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    HashMap map = (HashMap) mStack.peek();
                    // restate "1" means the article is now collected and "2" means it is now
                    // uncollected; any other value leaves the flag and icon unchanged but still
                    // shows the server's redes message.
                    if(TextUtils.equals(restate,"1")){
                        map.put("isCollect","1");
                        showCollectImg("1");
                    }else if(TextUtils.equals(restate,"2")){
                        map.put("isCollect","0");
                        showCollectImg("0");
                    }
                    String redes = bean.getString("redes");
                    UiUtil.showToast(CarNewsActivity.this, redes);
                }

            }
        });
    }

    /**
     * 检查收藏状态
     * @param url
     */
    private void checkCollect(String url){
        String id = Uri.parse(url).getQueryParameter("id");
        // A page url without an id is marked "-1", which hides both buttons; back navigation
        // restores this hidden state through showCollectImg.
        if(TextUtils.isEmpty(id)){
            ((HashMap)mStack.peek()).put("isCollect","-1");
            collectLayout.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.INVISIBLE);
        }else {
            String userflag = application.getKckpName();
            String token = application.getToken();
            if (dialog == null) {
                dialog = UiUtil.showProcessDialog(this, "加载中...");
            } else {
                dialog.show();
            }
            ApiImpI.getInstance(getApplicationContext()).checkCollect(userflag, token, id, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        if (!TextUtils.isEmpty(error))
                            UiUtil.showToast(CarNewsActivity.this, error);
                    }

                }

                @Override
                public void onSuccess(Object result) {
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        EntityBean bean = (EntityBean) result;
                        String restate = bean.getString("restate");
                        // Only restate "1" updates the flag and icon; on any other value the
                        // buttons keep their previous state and no message is shown.
                        if (TextUtils.equals(restate, "1")) {
                            if (mStack != null) {
                                EntityBean beans = bean.getBean("data");
                                String iscol = beans.getString("iscol");
                                ((HashMap) mStack.peek()).put("isCollect", iscol);
                                showCollectImg(iscol);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Any value first makes both buttons visible. "1" shows the filled star, "0" the empty star,
     * and "-1" hides both again. null or any other value leaves the buttons visible with the
     * previous icon.
     */
    private void showCollectImg(String iscollect){
        collectLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        if(TextUtils.equals(iscollect,"1")){
            collectIV.setBackgroundResource(R.mipmap.star_on);
        }else if(TextUtils.equals(iscollect,"0")){
            collectIV.setBackgroundResource(R.mipmap.star);
        }else if(TextUtils.equals(iscollect,"-1"))
        {
            collectLayout.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callbacks from the share SDK; onResult does not close umDialog, and onResume closes it when
     * the user returns from the share target.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (umDialog == null) {
                umDialog = new ProgressDialog(CarNewsActivity.this);
            }
            SocializeUtils.safeShowDialog(umDialog);
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // WEIXIN_FAVORITE saves the link to WeChat favorites, so it gets the "collected" toast
            // instead of the "shared" toast.
            if(platform.name().equals("WEIXIN_FAVORITE")) {
                UiUtil.showToast(CarNewsActivity.this,"收藏成功");
            } else {
                UiUtil.showToast(CarNewsActivity.this,"分享成功");
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(umDialog);
            String throwMsg = null;
            if (t != null) {
                throwMsg = t.getMessage();
            }
            // Falls back to a generic failure text when the throwable is null or has no message.
            if (TextUtils.isEmpty(throwMsg)) {
                throwMsg = "分享失败";
            }
            UiUtil.showToast(CarNewsActivity.this, throwMsg);
        }
        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
    /**
     * 分享资讯
     */
    private void shareNews() {
        // Sharing goes ahead only when PermissionHelper reports storage permission; otherwise
        // nothing happens here.
        if(PermissionHelper.checkPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            if (mStack.empty()) {
                UiUtil.showToast(this, "参数有误，请退出后重新分享！");
            } else {
                HashMap map = (HashMap) mStack.peek();
                ShareAction shareAction = new ShareAction(this);
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
                UMImage image;
                String img = (String) map.get("imgtitle");
                // When the entry has no "imgtitle" (the intent entry may lack it), the app logo is
                // used as the thumbnail; otherwise the image url is encoded before the SDK loads
                // it.
                if (TextUtils.isEmpty(img)) {
                    image = new UMImage(this, R.mipmap.logo09);
                } else {
                    img = CommontUtils.encodeUrlString(img);
                    image = new UMImage(this, img);
                }
                UMWeb web = new UMWeb((String) map.get("url"));
                web.setTitle((String) map.get("title"));
                web.setDescription("  ");
                web.setThumb(image);
                shareAction.withMedia(web);
                shareAction.setCallback(umShareListener);
                shareAction.open();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(webViewHelper != null){
            // goBackView reports whether the web view stepped back a page. If it did, the stack
            // pops to stay in step and the previous page's collect state is shown again. If not,
            // the activity handles back as usual and finishes.
            if(webViewHelper.goBackView()){
                if(!mStack.empty()){
                    mStack.pop();
                    if(!mStack.empty()){
                        String iscol = (String) ((HashMap)mStack.peek()).get("isCollect");
                        showCollectImg(iscol);
                    }
                }
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocializeUtils.safeCloseDialog(umDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from share target screens to the share SDK so that its listener
        // callbacks fire.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        if(webViewHelper != null)
            webViewHelper.closeView();
        webViewHelper = null;
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        if(mHanler != null){
            // Pending LOAD_URL messages are removed so that pushData does not run against the
            // stack cleared just below.
            mHanler.removeMessages(LOAD_URL);
            mHanler = null;
        }
        if(mStack != null){
            mStack.clear();
            mStack = null;
        }

        UMShareAPI.get(this).release();

        super.onDestroy();
    }

    /**
     * Expects JSON with "imgtitle", "title" and "url". getString throws if any key is missing, so
     * such a page is not pushed and no collect check runs, and the error is only printed. For
     * example, a url carrying "?id=7" pushes the entry and then checks article 7.
     */
    private void pushData(String params){
        if(params != null){
            try {
                JSONObject obj = new JSONObject(params);
                Map<String,String> map = new HashMap<>();
                map.put("imgtitle",obj.getString("imgtitle"));
                map.put("title",obj.getString("title"));
                map.put("url",obj.getString("url"));
                mStack.push(map);
                // The entry is pushed before checkCollect so that the returned flag lands on this
                // page's entry.
                checkCollect(obj.getString("url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bridge methods are called by the WebView on a background thread, so loadUrl only forwards
     * the string through the handler to the main thread, where views and the stack can be touched.
     */
    private class JSObject{
        @JavascriptInterface
        public void loadUrl(String params){
            Log.i("loadUrl",params);
            Message msg = Message.obtain();
            msg.obj = params;
            msg.what = LOAD_URL;
            mHanler.sendMessage(msg);
        }
    }

    /**
     * Static class with a WeakReference, so queued messages do not keep a finished activity
     * reachable; if the activity has been collected, the message does nothing.
     */
    private static class MyHandler extends Handler{
        private WeakReference<CarNewsActivity> reference;
        public MyHandler(CarNewsActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CarNewsActivity activity = reference.get();
            if(activity != null){
                switch (msg.what){
                    case LOAD_URL:
                        activity.pushData((String) msg.obj);
                        break;
                }

            }
        }
    }

}
