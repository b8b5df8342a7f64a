/*
 * Tests phone registration and login on a MainActivity that Robolectric builds after
 * TestSupport.freshStart. The codes are not read from the screen. smsCode gives the last SMS code
 * recorded for a number, and outside("piccode") gives the picture code, so each test can type a
 * wrong code first and the right one second. homeShown counts the home tab group being shown as
 * logged in.
 */
package quarador.phone.com.bjjt_henan.lunchandlogin;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quarador.bjjt.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static quarador.phone.com.bjjt_henan.TestSupport.outside;
import static quarador.phone.com.bjjt_henan.TestSupport.smsCode;
import static quarador.phone.com.bjjt_henan.TestSupport.waitFor;

/** A3 register by phone, A4 log in by phone and from the saved token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity main;

    @Before
    public void start() {
        TestSupport.freshStart();
    }

    /**
     * Each call builds a new activity and replaces main, so the helpers act only on the latest
     * launch.
     */
    private MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private boolean homeShown() {
        View tabs = main.findViewById(R.id.newmain_rgroup);
        // The tab group is null before the home layout exists, and its absence counts as not
        // logged in.
        return tabs != null && tabs.isShown();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void waitToast(final String text) {
        waitFor("toast " + text, new TestSupport.Condition() {
            public boolean holds() {
                // Only the latest toast is compared, so the wait ends once that toast carries the
                // text.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void newNumberRegistersWithPictureAndSmsCodes() {
        launch();
        final String phone = TestSupport.newPhone();
        type(R.id.et_login1, phone);
        main.findViewById(R.id.login_tv_getcode).performClick();
        waitFor("registration dialog", new TestSupport.Condition() {
            public boolean holds() {
                // Both the dialog and a piccode restate of "1" are awaited, so the code read below
                // belongs to this dialog.
                return TestSupport.shownDialogWith(R.id.et_getvalidcode) != null
                        && "1".equals(outside("piccode").getString("restate"));
            }
        });
        TestSupport.settle();
        Dialog dialog = TestSupport.shownDialogWith(R.id.et_getvalidcode);
        // The wrong code typed next must differ from the real one: "1111" if the real code is
        // "0000", and "0000" otherwise.
        String picCode = outside("piccode").getJSONObject("data").getString("code");
        ((CheckBox) dialog.findViewById(R.id.dialog_cb)).setChecked(true);

        ((EditText) dialog.findViewById(R.id.et_getvalidcode)).setText(picCode.equals("0000") ? "1111" : "0000");
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        waitToast("图片验证码不正确");
        assertTrue(dialog.isShowing());
        // A refused picture code sends no SMS, so this new number still has no code.
        assertEquals(null, smsCode(phone));

        ((EditText) dialog.findViewById(R.id.et_getvalidcode)).setText(picCode);
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        final Dialog registration = dialog;
        waitFor("SMS code, dialog closed", new TestSupport.Condition() {
            public boolean holds() {
                return smsCode(phone) != null && !registration.isShowing();
            }
        });

        // The same trick makes a wrong SMS code: "111111" if the real code is "000000", and
        // "000000" otherwise.
        type(R.id.et_login2, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        main.findViewById(R.id.bt_login_ensure).performClick();
        waitToast("短信验证码不正确或已过期");
        assertFalse(homeShown());

        type(R.id.et_login2, smsCode(phone));
        main.findViewById(R.id.bt_login_ensure).performClick();
        waitFor("home screen", new TestSupport.Condition() {
            public boolean holds() {
                return homeShown();
            }
        });
    }

    @Test
    public void knownNumberLogsInBySmsAndLaterFromSavedToken() {
        TestSupport.loggedInMain();
        final String phone = TestSupport.loggedInPhone;

        launch();
        // loggedInMain left a saved token, so a new launch skips the login form.
        assertTrue("a restart logs in from the saved token", homeShown());

        // Clearing the token makes the next launch show the login form again.
        PrefUtils.setString(main, "user_token", "");
        launch();
        assertFalse(homeShown());
        type(R.id.et_login1, phone);
        // The number may already hold a code from an earlier send, so only a changed code counts
        // as the new one.
        String before = smsCode(phone);
        main.findViewById(R.id.login_tv_getcode).performClick();
        waitFor("login SMS", new TestSupport.Condition() {
            public boolean holds() {
                return smsCode(phone) != null && !smsCode(phone).equals(before);
            }
        });
        type(R.id.et_login2, smsCode(phone));
        main.findViewById(R.id.bt_login_ensure).performClick();
        waitFor("home screen", new TestSupport.Condition() {
            public boolean holds() {
                return homeShown();
            }
        });
        assertNotNull(main.getAppData().getToken());
    }

    @Test
    public void emptyOrMalformedInputGetsTheFormsOwnMessages() {
        launch();
        // These toasts are read right after each click, with no wait. A 7-digit number passes the
        // empty-number check on login, but the code request refuses it.
        main.findViewById(R.id.bt_login_ensure).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.et_login1, "1390000");
        main.findViewById(R.id.bt_login_ensure).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.login_tv_getcode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }
}
