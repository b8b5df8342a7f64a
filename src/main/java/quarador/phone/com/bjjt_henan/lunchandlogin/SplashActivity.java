/*
 * Shows a splash screen with the app's version name and counts launches in preferences. After
 * three seconds it opens the guide activity on the first launch and MainActivity on later ones,
 * then finishes itself.
 */
package quarador.phone.com.bjjt_henan.lunchandlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quarador.bjjt.util.PrefUtils;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;

public class SplashActivity extends Activity {

    /** 设置闪屏显示的时间 */
    private static final int TIME = 3000;
    private final Handler mHandler = new Handler();
    /**
     * Launch count read from preferences and incremented before the delayed jump, e.g. stored 0
     * becomes 1 and opens the guide, while stored 1 becomes 2 and opens MainActivity.
     */
    int count = 0;//判断是否第一次打开该APP

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        StatService.start(this);
        setContentView(R.layout.activity_splash);

        setVersion();

        // The count is saved before the delay, so a launch left within three seconds still counts.
        count = PrefUtils.getInt(this, "appcount", 0);
        count++;
        PrefUtils.setInt(this, "appcount", count);
        // 将启动停留固定时长，跳转到首页
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if(count == 1 )
                    intent.setClass(SplashActivity.this,GuidActivity.class);
                else
                    intent.setClass(SplashActivity.this,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.transition_to_anim, R.anim.transition_in_anim);
                finish();
            }
        }, TIME);
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops the delayed jump from starting the next activity once
        // this one is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 读取版本号 */
    private void setVersion() {
        // A failed package lookup is caught and printed, leaving the version text as the layout
        // set it.
        try {
            TextView versionTV = (TextView) findViewById(R.id.splash_tv_version);
            PackageManager pManager = getPackageManager();
            if (pManager != null) {
                PackageInfo pInfo = pManager.getPackageInfo(getPackageName(), 0);
                if (pInfo != null)
                    versionTV.setText(pInfo.versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
