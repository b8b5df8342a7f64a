/*
 * A debug launcher opens the Weex container with a bundle URL built from the weexDebugUrl string
 * resource, or with a URL typed into the text field. A barcode scan switches Weex into remote
 * debugging when the scanned URI carries a _wx_devtool query parameter. A checkbox stores, under
 * loadUrlTypeKey, whether bundles load locally (2) or remotely (1). Opening this screen also
 * clears the FirstInstallAppKey flag that FirstActivity checks.
 */
package quarador.phone.com.bjjt_henan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quarador.android.util.PrefUtils;
import com.quarador.android.util.PreferenceUtils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.weex.app.FirstQuaradorWeexActivity;

import java.util.Set;

public class FirstDebugActivity extends Activity {
    public final int CUSTOMIZED_REQUEST_CODE = 0xffff;

    private Button scanBtn, startWeexBtn;

    /**
     * BaseUrl is the prefix for debug bundle paths. url is the full address handed to the
     * container and can be replaced by getNOFirstLoginUrl or by the text field.
     */
    private String BaseUrl;
    private String url;

    private EditText edit;
    private CheckBox checkBox;

    /**
     * Uses the same "firstopen" mapping as FirstActivity, but prefixed with BaseUrl. It relies on
     * onCreate having set BaseUrl and the Start.js default first. For example, "2" gives BaseUrl
     * followed by dist/Login.js.
     */
    private void getNOFirstLoginUrl() {
        //获取第一次登录
        String isFirstLogin = PreferenceUtils.getPrefString("config", Activity.MODE_PRIVATE, this, "firstopen", "0");
        //根据配置值选择启动页面
        if (isFirstLogin.equals("1")) {
            url = BaseUrl +"dist/Home.js";
        } else if (isFirstLogin.equals("2")) {
            url = BaseUrl +"dist/Login.js";
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstdebuglayout);
        BaseUrl = getString(R.string.weexDebugUrl);
        url = BaseUrl +"dist/Start.js";

        //读取是否是非第一次登录
        getNOFirstLoginUrl();

        scanBtn = (Button) findViewById(R.id.scanBtn);
        // Writes false under the key FirstActivity reads, so once this screen has opened,
        // FirstActivity skips its consent dialog.
        PrefUtils.setBoolean(this, "FirstInstallAppKey", false);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        startWeexBtn = (Button) findViewById(R.id.startWeexBtn);
        startWeexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent();
            }
        });
        edit = (EditText) findViewById(R.id.editText);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // The listener fires only on a change, so loadUrlTypeKey keeps its earlier value until the
        // box is toggled. Checked stores 2 and unchecked stores 1.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkBox.setText("加载本地");
                    PrefUtils.setInt(FirstDebugActivity.this,"loadUrlTypeKey",2);
                } else {
                    checkBox.setText("加载远程");
                    PrefUtils.setInt(FirstDebugActivity.this,"loadUrlTypeKey",1);
                }
            }
        });
    }

    /**
     * Non-empty text replaces url entirely rather than being appended to BaseUrl, so it must be a
     * complete bundle address. Empty text keeps the URL chosen in onCreate.
     */
    private void startIntent() {
        Intent intent = new Intent(this, FirstQuaradorWeexActivity.class);
        //输入框有内容时使用输入的地址
        if (edit != null && edit.getText().toString() != null && !TextUtils.isEmpty(edit.getText().toString())) {
            url = edit.getText().toString();
        }

        intent.putExtra("bundleUrl", url);
        startActivity(intent);
        // Finishing here means Back from the container does not return to this screen.
        finish();
    }

    private void scanBarcode() {
        // The scanner reports back through onActivityResult below.
        new IntentIntegrator(this).initiateScan(); // `this` is the current Activity
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is null for request codes that do not belong to the scanner, so other results
        // are ignored. Null contents means no code was read, for example when the scan was
        // cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "结果为空", Toast.LENGTH_SHORT).show();

            } else {
                String wx_devtool = null;
                boolean isWXDevTool = false;
                // Only a scanned URI with a _wx_devtool query parameter has an effect. Its value
                // becomes the remote debug proxy address, and any other scanned text is dropped
                // without a message.
                Uri uri = Uri.parse(result.getContents());
                Set<String> collection = uri.getQueryParameterNames();
                if (collection.contains("_wx_devtool")) {
                    isWXDevTool = true;
                    wx_devtool = uri.getQueryParameter("_wx_devtool");
                }

                if (isWXDevTool) {
                    initDebugEnvironment(true, true, wx_devtool);
                }


            }

        }
    }

    /**
     * The static environment flags are set before WXSDKEngine.reload(), so the reloaded engine
     * starts with debugging enabled and the scanned proxy address.
     */
    private void initDebugEnvironment(boolean debug, boolean remote, String host) {
        WXEnvironment.sDebugServerConnectable = debug;
        WXEnvironment.sRemoteDebugMode = remote;
        WXEnvironment.sRemoteDebugProxyUrl = host;
        WXSDKEngine.reload();
    }


}
