/*
 * Applies one fixed WebView setup: JavaScript, zoom, mixed content, DOM storage, database and app
 * cache settings, and a white background.
 */
package quarador.phone.com.bjjt_henan.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class SettingInit {

    private SettingInit() {
        // Throwing here also blocks creating an instance through reflection.
        throw new InstantiationError();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public static void initSetting(@NonNull WebView webView) {
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some HTTP content; older releases keep
            // their own default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode lays the page out at its viewport width,
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        // Fixes text scaling at 100%.
        webSettings.setTextZoom(100);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
//缓存部分
        webSettings.setDomStorageEnabled(true);
//缓存部分
        webSettings.setDatabaseEnabled(true);
//缓存部分
        webSettings.setAppCacheEnabled(true);
        // App cache and database files share this directory in internal storage.
        String appCacheDir = webView.getContext().getFilesDir().getAbsolutePath() + "/webCache";
        webSettings.setAppCachePath(appCacheDir);
        // The size limit is applied only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        }
        webSettings.setDatabasePath(appCacheDir);
        webView.setBackgroundColor(ContextCompat.getColor(webView.getContext(),android.R.color.transparent));
        // Sets the background to white, replacing the transparent colour set on the line above.
        webView.setBackgroundResource(android.R.color.white);
    }
}
