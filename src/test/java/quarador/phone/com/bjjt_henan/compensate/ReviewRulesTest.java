/*
 * Checks how AccidentCheckView reacts to each decide call, depending on the type it was opened
 * with. It also checks how AccidentLoadingView validates the two-party accident data before moving
 * on. Each test signs in with fine location granted, starts fresh cases through CaseFlow, and
 * places forms directly on top of main instead of navigating to them. A message counts as
 * delivered once the last entry in the case's messages on the server is marked received; a few
 * settle calls then give the form time to act. cancelCases runs after each test.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;
import quarador.phone.com.bjjt_henan.main.NewMainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quarador.phone.com.bjjt_henan.compensate.CaseFlow.*;

/** The rules C1 to C7 rest on: where each push message leads the waiting form, and the checks of the accident data. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRulesTest {

    private MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = TestSupport.loggedInMain();
    }

    @After
    public void tearDown() {
        cancelCases();
    }

    /** Waits until the form has acknowledged the message and had its second to act on it. */
    private static void delivered(final String no) {
        // The last entry of the case's messages array is taken to be the message decide just sent.
        // The array must therefore not be empty, so decide has to be called first.
        TestSupport.waitFor("acknowledgement", new TestSupport.Condition() {
            public boolean holds() {
                JSONObject kase = serverCase(no);
                JSONObject last = kase.getJSONArray("messages").getJSONObject(kase.getJSONArray("messages").size() - 1);
                return "1".equals(last.getString("received"));
            }
        });
        // Three settle calls after the acknowledgement give the form time to act. An assertion
        // made earlier could see the form before it handled the message.
        TestSupport.settle();
        TestSupport.settle();
        TestSupport.settle();
    }

    /** A waiting form as the case list opens it; it gets a moment to connect to the case's channel. */
    private void waiting(String no, int type) {
        // replaceTop puts a new AccidentCheckView with the given type on top, in place of the
        // current form. The type decides which messages the form acts on.
        replaceTop(main, new AccidentCheckView(main, no, type));
        TestSupport.settle();
        TestSupport.settle();
    }

    @Test
    public void eachPushMessageActsOnlyOnItsStage() {
        String no = startCase(main);
        waiting(no, 0);
        // At type 0, code "5" is acknowledged but leaves the wait layout shown, so that message is
        // ignored at this stage.
        decide(no, "5", "");
        delivered(no);
        assertTrue(find(R.id.check_layout_wait).isShown());
        // Code "8" with remarks and notice offers a retake and shows both texts, joined by a
        // newline.
        decide(no, "8", "&remarks=r&notice=n");
        waitForText(R.id.check_btn_deal1, "重新拍照");
        assertEquals("r\nn", text(R.id.check_tv_info));

        // Type 1 has its own title. At this type, "3" raises an info dialog, and "4" with isass=0
        // finishes with the retake button hidden.
        waiting(no, 1);
        assertEquals(main.getString(R.string.loss_check), text(R.id.tv_title));
        decide(no, "3", "");
        TestSupport.waitFor("info dialog", new TestSupport.Condition() {
            public boolean holds() {
                return TestSupport.shownDialogWith(R.id.dialog_tv_info) != null;
            }
        });
        decide(no, "4", "&isass=0");
        waitForText(R.id.check_tv_info, main.getString(R.string.loss_check_finish1));
        assertEquals(View.INVISIBLE, find(R.id.check_btn_deal1).getVisibility());
        click(R.id.hn_btn_back);
        waitForForm(NewMainView.class);

        // Each scenario uses a new case, so earlier states cannot affect the next one.
        String loss = startCase(main);
        waiting(loss, 1);
        decide(loss, "3", "&isqualify=0");
        waitForText(R.id.check_btn_deal1, "重新拍照");
        click(R.id.check_btn_deal1);
        waitForForm(NewLossLoadPicView.class);
        // A type 2 waiting form is put over the retake form. Its second button, once confirmed,
        // dials 110, returns home and leaves the case in state "17".
        waiting(loss, 2);
        click(R.id.check_btn_deal2);
        confirm();
        waitForForm(NewMainView.class);
        assertEquals("tel:110", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("17", serverCase(loss).getString("state"));

        String other = startCase(main);
        waiting(other, 0);
        // casestate=0 at type 0 and casestate=1 at type 1 both end on the call-police button,
        // which dials 110.
        decide(other, "7", "&casestate=0");
        waitForText(R.id.check_btn_deal2, "直接报警！");
        assertTrue(find(R.id.check_btn_deal2).isShown());
        assertTrue(text(R.id.check_tv_info).contains("现场处理"));
        click(R.id.check_btn_deal2);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:110", dial.getDataString());
        click(R.id.hn_btn_back);
        waitForForm(NewMainView.class);

        String assessed = startCase(main);
        waiting(assessed, 1);
        decide(assessed, "7", "&casestate=1");
        waitForText(R.id.check_btn_deal2, "直接报警！");
        assertTrue(find(R.id.check_btn_deal2).isShown());
        click(R.id.check_btn_deal2);
        assertEquals("tel:110", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Keeps the field's current value and types the bad one, then clears the toasts so that an
     * older identical toast cannot end the wait. It submits, expects the message, and restores the
     * value so the next check fails only on its own field.
     */
    private static void refused(int id, String bad, String message) {
        String good = text(id);
        type(id, bad);
        ShadowToast.reset();
        click(R.id.bt_accidentloading);
        waitForToast(message);
        type(id, good);
    }

    @Test
    public void twoPartyDataAreCheckedBeforeTheOtherCarIsVerified() {
        String no = startCase(main);
        FrameworkManager.getInstance().showNewForm(main, new AccidentLoadingView(main, no, new EntityBean(), "1", ""));
        // The own plate tail is kept so it can later be typed as the other car's plate, which
        // triggers the same-plate check.
        String ownTail = newPlateTail();
        fillTwoParties(newPlateTail(), "LFV2A21K5D4000111", ownTail, "LSVAA4182E2000222");
        refused(R.id.et_accidentloadingpic2, "12345", "对方的车牌号格式不正确");
        refused(R.id.et_accidentloadingpic2, ownTail, "对方的车牌号不能同己方一致");
        refused(R.id.et_accidentloadingpic3, "1381234567", "请对方输入正确的手机号");
        refused(R.id.et_accidentloadingpic3, phone(main), "对方的手机号不能同己方一致");
        String id = idNumber("41010519800101123");
        // Only the 18th character is changed: to '2' if it was '1', and to '1' otherwise. The
        // number therefore differs from the one idNumber built in its last character alone.
        refused(R.id.et_accdentidcardhe, id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1'), "对方驾驶证号输入不正确");
        refused(R.id.et_accdentidcardhe, idNumber("41010520990101123"), "对方驾驶证号输入不正确");
        // Typing the other driver's id as the own driver number triggers the same-as-own check.
        refused(R.id.et_accidentLoad_driverNUM, id, "对方的驾驶证号不能同己方一致");
        refused(R.id.et_accidentLoad_DangAnNUM, "", "己方档案编号为空");
        // With a lower-case trailing x in the 18-character other id and a 15-character own driver
        // number, the submission passes and DisputeView opens.
        type(R.id.et_accdentidcardhe, "41010219850505118x");
        type(R.id.et_accidentLoad_driverNUM, "410105800101123");
        click(R.id.bt_accidentloading);
        waitForForm(DisputeView.class);
    }
}
