/*
 * Robolectric tests of the launch flow and of MainActivity. The splash screen, run twice in the
 * same test, is expected to open the guide the first time and MainActivity the second. The guide's
 * start button is expected to open MainActivity. MainActivity must expose app data with the
 * configured server URL and the login fields. It must also show the re-login dialog only for a
 * logout broadcast that names its own package.
 */
package quarador.phone.com.bjjt_henan;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import quarador.phone.com.bjjt_henan.lunchandlogin.GuidActivity;
import quarador.phone.com.bjjt_henan.lunchandlogin.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1 app start and A2 host screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs one splash screen from setup to its hand-off. It checks the version label, advances the
     * paused main looper by 3 seconds so the splash's delayed work runs, and returns the intent
     * the splash started.
     */
    private static Intent splashOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.splash_tv_version)).getText().toString());
        // Without moving the clock, delayed posts would stay queued and the splash would never
        // finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensGuideOnFirstLaunchAndMainAfter() {
        assertEquals(GuidActivity.class.getName(), splashOnce().getComponent().getClassName());
        // The second call sees the state left by the first, which is how the test tells a first
        // launch from a later one.
        assertEquals(MainActivity.class.getName(), splashOnce().getComponent().getClassName());

        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        guide.findViewById(R.id.guid_btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainActivityShowsLoginAndAnswersReloginBroadcastForItsPackage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.getAppData());
        assertEquals(main.getString(R.string.kckpServerUrl), main.getAppData().getServerUrl());
        assertNotNull(main.findViewById(R.id.et_login1));
        assertNotNull(main.findViewById(R.id.bt_login_ensure));

        // A broadcast for another package must not open the dialog, and idling the looper delivers
        // it before the check.
        main.sendBroadcast(new Intent("com.quarador.loginout").putExtra("packageName", "other.app"));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when no dialog exists or the latest one is not showing.
        assertFalse(dialog != null && dialog.isShowing());

        main.sendBroadcast(new Intent("com.quarador.loginout").putExtra("packageName", main.getPackageName()));
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Expects the exact message text inside the dialog's info view.
        assertEquals("您的账号已在其他设备登录！", ((TextView) dialog.findViewById(R.id.dialog_tv_info)).getText().toString());
    }
}
