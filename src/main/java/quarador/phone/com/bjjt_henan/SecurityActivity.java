/*
 * Shows either the user agreement or the privacy policy, both kept as HTML in the app's assets, in
 * a WebView below a title bar whose back icon closes the screen. The "type" int extra set by
 * FirstActivity's link spans selects the document.
 */
package quarador.phone.com.bjjt_henan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import quarador.phone.com.bjjt_henan.util.SettingInit;
import quarador.phone.com.bjjt_henan.util.StatusBarUtil;

public class SecurityActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView backIV;
    private TextView titleTV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        webView = findViewById(R.id.security_webview);
        backIV=findViewById(R.id.iv_back);
        titleTV=findViewById(R.id.tv_title);

        // WebView settings are applied before initValue loads the page.
        SettingInit.initSetting(webView);

        backIV.setOnClickListener(this);

        initValue();
    }

    private void initValue(){
        try {
            // The value is -1 when the extra is missing. Anything other than 0 takes the privacy
            // policy branch, so type 1 and a missing extra show the same page.
            int type = getIntent().getIntExtra("type", -1);
            String name;
            if (type == 0) {
                titleTV.setText("用户协议");
                name = "yhxy.html";
            } else {
                titleTV.setText("隐私政策");
                name = "yszc.html";
            }
            // The page is read from the app's asset folder, so type 0 opens yhxy.html from there.
            String url = "file:///android_asset/" + name;
            webView.loadUrl(url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so clicks on any other view id do
        // nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
