package quarador.phone.com.bjjt_henan.compensate;

import android.os.Bundle;

import quarador.phone.com.bjjt_henan.main.UserGuideActivity;

/**
 * The car-records page: the web page screen with its own title, for the "url" extra.
 */
public class OpenQiCheDangAnActivity extends UserGuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "奇车档案");
        super.onCreate(savedInstanceState);
    }
}
