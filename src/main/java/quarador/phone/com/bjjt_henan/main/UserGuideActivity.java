/*
 * Shows a title bar over a web view and loads the page whose title and address arrive as the
 * "title" and "url" intent extras. onCreate builds the layout in code, then wires the back button
 * and fills in the values. Both the title-bar back button and the system back key go through
 * onBackPressed, which first asks WebViewHelper.goBackView to step back and only leaves the
 * activity when that returns false. onDestroy closes the helper and drops it.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.WebViewHelper;

public class UserGuideActivity extends Activity {
    private WebViewHelper webViewHelper;
    private TextView titleTView;
    public static final String INSTRUCTIONS = "http://www.rabbitpre.com/m/QrANzyE";//操作说明
    public static final String POLICE_RADIO = "https://radio.example";//警电台
    public static final String POLICE_RESP = "http://www.rabbitpre.com/m/FRQuaaqqg";//警股责任
    public static final String CAR_ASSESS = "https://www.che300.com/kckp";//车辆估损
    public static final String CONSULT_RESP = "http://www.rabbitpre.com/m/q6RBJ3Y";//协议书责任咨询服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(UserGuideActivity.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The title bar is inflated from a layout and fixed at 50 dip high; the web view added
        // below takes the remaining space.
        View titleView = View.inflate(UserGuideActivity.this, R.layout.common_titlehn_layout, null);
        LinearLayout.LayoutParams newparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dip2Px(50));
        linearLayout.addView(titleView, newparams);

        if (webViewHelper == null) {
            webViewHelper = new WebViewHelper(this);
        }
        View webView = webViewHelper.getView();
        LinearLayout.LayoutParams newparam1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.addView(webView, newparam1);
        // initViews and initValues look views up with findViewById, so they only work once the
        // content view is set; initValues also needs titleTView from initViews.
        setContentView(linearLayout);
        initViews();
        initValues();
    }

    private void initViews() {
        findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTView = (TextView) findViewById(R.id.tv_title);
    }

    private void initValues() {
        String title = getIntent().getStringExtra("title");
        titleTView.setText(title);
        String url = getIntent().getStringExtra("url");
        webViewHelper.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webViewHelper != null) {
            // Only when goBackView returns false does the default back handling run and close the
            // activity.
            if (!webViewHelper.goBackView()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webViewHelper != null) {
            webViewHelper.closeView();
        }
        webViewHelper = null;
        super.onDestroy();
    }
}
