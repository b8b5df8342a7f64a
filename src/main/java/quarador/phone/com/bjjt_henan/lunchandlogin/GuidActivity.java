/*
 * Full-screen guide page without a title bar. Its start button opens MainActivity with a custom
 * transition and closes this page.
 */
package quarador.phone.com.bjjt_henan.lunchandlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;

/**
 * Shown on the first launch only; its button leads on to MainActivity.
 */
public class GuidActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid);
        findViewById(R.id.guid_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuidActivity.this, MainActivity.class));
                // Called right after startActivity, so this switch of screens uses the two custom
                // animations.
                overridePendingTransition(R.anim.transition_to_anim, R.anim.transition_in_anim);
                // Finishing removes the guide from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            }
        });
    }
}
