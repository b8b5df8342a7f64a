/*
 * Builds a WebView inside a FrameLayout with a horizontal progress bar across its top, and wraps
 * the calls the app makes on it. getView returns the layout to place in an Activity. loadUrl,
 * addJSInterface and goBackView act on the WebView until closeView destroys it, and after that
 * they do nothing.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import quarador.phone.com.bjjt_henan.util.SettingInit;

/**
 * A WebView that opens links in itself, with a thin progress bar along its top edge.
 */
public class WebViewHelper {
    private FrameLayout layout;
    private WebView webView;
    private ProgressBar progressBar;

    public WebViewHelper(Activity activity) {
        layout = new FrameLayout(activity);
        webView = new WebView(activity);
        SettingInit.initSetting(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http, https and file links load in this same view; returning false for any other
                // scheme leaves the WebView to handle it itself.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden; any lower value, such as a new page starting, shows it
                // again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The WebView is added before the bar, so the FrameLayout draws the bar on top of the
        // page.
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Three density-independent pixels in device pixels; for example, density 2.75 gives 8.25,
        // which is truncated to 8.
        int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
        layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public View getView() {
        return layout;
    }

    public void loadUrl(String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public String getCurrentUrl() {
        return webView == null ? null : webView.getUrl();
    }

    @SuppressLint("JavascriptInterface")
    public void addJSInterface(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    /** Steps back in the page history; false when there is nowhere to go back to. */
    public boolean goBackView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The view is removed before it is destroyed. With webView null afterwards, the WebView
     * methods return null or false, or do nothing.
     */
    public void closeView() {
        if (webView != null) {
            layout.removeView(webView);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
