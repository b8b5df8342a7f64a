/*
 * Robolectric tests that take an accident case through the forms from the quick-claim tile to the
 * signed agreement, using the CaseFlow step helpers. Each test checks what the forms show, then
 * reads the same case from the test server through TestSupport.outside. Outside parties act
 * through decide. setUp signs in a fresh user with the needed permissions before every test, and
 * tearDown cancels every case that CaseFlow.startCase recorded. The PictureCamera shadow supplies
 * the pictures for each camera step.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quarador.phone.com.bjjt_henan.compensate.CaseFlow.*;

/** C1 to C7: a case from the quick-claim tile up to the signed agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PictureCamera.class)
public class AccidentFlowTest {

    /**
     * Set anew by setUp for each test, so each test has its own user and phone number.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = signedInWithPermissions();
    }

    @After
    public void tearDown() {
        // Cancels the cases made through startCase; c1 opens its case without it, so it cancels
        // that case itself at its end.
        cancelCases();
    }

    @Test
    public void c1StartACaseFromTheTile() {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off the tile leads to OpenGpsView instead of the safety notice.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.newkckp_layout_kckp);
        waitForForm(OpenGpsView.class);
        click(R.id.bt_opengps);
        // The settings screen is started for a result; GPS is turned on before RESULT_CANCELED is
        // delivered, and the flow goes on to SafeWarningView.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitForForm(SafeWarningView.class);
        // The safety notice is confirmed only once the app has an area id, since the new case is
        // sent with it.
        TestSupport.waitFor("area id", new TestSupport.Condition() {
            public boolean holds() {
                return main.getAppData().getAreaid() != null;
            }
        });
        click(R.id.bt_safewarining_ensure);
        waitForForm(PromptView.class);
        click(R.id.bt_prompt_callpolice);
        confirm();
        // Calling the police opens the dialer with tel:110 through ACTION_DIAL, which places no
        // call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
        click(R.id.bt_prompt);
        waitForForm(ChooseAccidentTypeView.class);
        // Keeps only this user's cases from those in state 14; a fresh user must have exactly one.
        JSONArray mine = new JSONArray();
        for (Object c : TestSupport.outside("cases?state=14").getJSONArray("data")) {
            if (phone(main).equals(((JSONObject) c).getString("phone"))) {
                mine.add(c);
            }
        }
        assertEquals(1, mine.size());
        assertEquals("410100", mine.getJSONObject(0).getString("areaid"));
        // Cancels this case directly with the same request cancelCases sends.
        TestSupport.outside("decision?msgtype=7&casestate=1&appcaseno=" + mine.getJSONObject(0).getString("appcaseno"));
    }

    @Test
    public void c2ScenePhotosAreTakenAndUploaded() throws Exception {
        String no = startCase(main);
        click(R.id.ll_singleaccident);
        waitForForm(NewAccidentLoadPicView.class);
        // Pressing next with no photos yields only a prompt toast.
        click(R.id.btn_dcqz);
        waitForToast("请您拍摄完照片后进行下一步");
        takeScenePhotos(main, no);
        JSONObject kase = serverCase(no);
        assertEquals("7", kase.getString("state"));
        JSONArray photos = kase.getJSONArray("photos");
        // takeScenePhotos fills one slot fewer than the grid's adapter count, and five photos come
        // up here, from imagetype 0 to 25.
        assertEquals(5, photos.size());
        assertEquals("0", photos.getJSONObject(0).getString("imagetype"));
        assertEquals("25", photos.getJSONObject(4).getString("imagetype"));
        assertEquals("113.6", photos.getJSONObject(0).getString("imagelon"));
        try (InputStream in = new URL(photos.getJSONObject(0).getString("imageurl")).openStream()) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored image is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void c3RemoteReviewAsksForARetakeThenPasses() throws Exception {
        String no = startCase(main);
        click(R.id.ll_singleaccident);
        takeScenePhotos(main, no);
        // msgtype 1 with isqualify=0 turns the photos down; the notice text is URL-encoded and
        // must show in check_tv_info.
        decide(no, "1", "&isqualify=0&rejected=1&notice=" + URLEncoder.encode("车尾照片模糊", "UTF-8"));
        waitForText(R.id.check_btn_deal1, "重新拍照");
        assertTrue(text(R.id.check_tv_info).contains("车尾照片模糊"));
        click(R.id.check_btn_deal1);
        waitForForm(NewAccidentLoadPicView.class);
        // Slot 0 was accepted, so tapping it only gives a toast; slot 1 is retaken.
        tapItem(R.id.newaccident_loadpic_gridview, 0);
        waitForToast("本张照片已经审核通过，不需要重新拍摄！");
        tapItem(R.id.newaccident_loadpic_gridview, 1);
        TestSupport.takePhoto(main);
        // The upload dialog must close before settle and the next step.
        TestSupport.waitFor("retake upload", new TestSupport.Condition() {
            public boolean holds() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        TestSupport.settle();
        click(R.id.btn_dcqz);
        waitForForm(AccidentCheckView.class);
        // The case goes back to state 7 once all photos are in, then a passing decision moves it
        // to 9.
        waitForState(no, "7");
        assertTrue(find(R.id.check_layout_wait).isShown());
        decide(no, "1", "");
        waitForForm(PromptAfterCreateAppointView.class);
        assertEquals("9", serverCase(no).getString("state"));
    }

    @Test
    public void c4OwnerLookupLeadsToTheAccidentForms() {
        caseUpToOwnerForms(main, true);
        click(R.id.accident_select_btn);
        waitForToast("请选择事故形态");
        // Four types are tapped but at most three may be chosen; the fourth is refused with a
        // toast.
        for (int i = 0; i < 4; i++) {
            tapItem(R.id.accident_select_listview, i);
        }
        waitForToast("最多同时选择3种事故情形！");
        assertEquals(3, ((AbsListView) find(R.id.accident_select_listview)).getCheckedItemCount());
        type(R.id.accident_select_edittext, "后车追尾");
        click(R.id.accident_select_btn);
        waitForForm(AccidentLoadingView.class);
        // The phone field is filled in from the signed-in user's mobile number.
        assertEquals(phone(main), text(R.id.et_accidentLoad_tel));
        assertTrue(find(R.id.ll_accidentLoad_DangAnNUM).isShown());
    }

    @Test
    public void c5TwoPartyDataGoToTheServerWithPoliciesAndInsurers() {
        String no = twoPartyCaseUpToAccidentData(main);
        // The picture of the other party's papers is not recognised, so the fields stay for manual
        // entry.
        click(R.id.iv_other_camera1);
        TestSupport.takePhoto(main);
        waitForToast("未能识别证件信息，请手动输入");
        // Submitting before the form is filled stops at the vehicle-type toast.
        click(R.id.bt_accidentloading);
        waitForToast("请选择对方车辆类型");
        fillTwoParties("A12345", "LSVAA4182E2123456", "A88888", "LFV2A21K5D4012345");
        // Each lookup fills the policy number for the plate typed for that car.
        click(R.id.aload_tv_otherget);
        waitForText(R.id.aload_et_otherinsno, "PDZA202541010000012345");
        click(R.id.tv_accidentLoad_getInsuranceNUM);
        waitForText(R.id.et_accidentLoad_insuranceNUM, "ADZA202541010000088888");
        click(R.id.bt_accidentloading);
        waitForForm(DisputeView.class);
        check(R.id.rb_createdispute1);
        click(R.id.bt_disputereport);
        confirm();
        waitForForm(CreateAgreementView.class);
        assertEquals("生成协议书", text(R.id.tv_title));
        assertEquals("无责", text(R.id.tv_createagreement5));
        JSONObject kase = serverCase(no);
        assertEquals("10", kase.getString("state"));
        // cars[0] is the user's own car, cars[1] the other party's; plates come back with the 豫
        // prefix, though only the tails were typed.
        JSONObject own = kase.getJSONArray("cars").getJSONObject(0), other = kase.getJSONArray("cars").getJSONObject(1);
        assertEquals("豫A88888", own.getString("casecarno"));
        assertEquals("PAIC", own.getString("inscomcode"));
        assertEquals("1", own.getString("dutytype"));
        assertEquals("豫A12345", other.getString("casecarno"));
        assertEquals("PICC", other.getString("inscomcode"));
        assertEquals("PDZA202541010000012345", other.getString("trafficinsno"));
    }

    @Test
    public void c6SingleVehicleDataGoToTheServerWithTheLookedUpPolicy() {
        String no = caseUpToOwnerForms(main, false);
        click(R.id.bt_singleaccidentloading);
        waitForToast("请选择车辆类型");
        fillSingle("B23456", "LGSM52A28VZ685064");
        click(R.id.tv_accidentLoad_getInsuranceNUM);
        waitForText(R.id.et_accidentLoad_insuranceNUM, "CDZA202541020000023456");
        click(R.id.bt_singleaccidentloading);
        waitForForm(InsuranceReportChoiceView.class);
        JSONObject kase = serverCase(no);
        // A single-vehicle case reaches state 2 with casetype 0.
        assertEquals("2", kase.getString("state"));
        assertEquals("0", kase.getString("casetype"));
        JSONObject car = kase.getJSONArray("cars").getJSONObject(0);
        assertEquals("豫B23456", car.getString("casecarno"));
        assertEquals("CDZA202541020000023456", car.getString("trafficinsno"));
    }

    @Test
    public void c7DisputedDutiesAreDecidedThenBothDriversSign() {
        String no = twoPartyCaseUpToAccidentData(main);
        // Fresh plate tails, so no open case from another test holds these cars.
        fillTwoParties(newPlateTail(), "LFV2A21K5D4000001", newPlateTail(), "LSVAA4182E2000002");
        click(R.id.bt_accidentloading);
        waitForForm(DisputeView.class);
        // The second dispute button sends the case for an outside decision, so the app waits on
        // AccidentCheckView until state 1.
        click(R.id.bt_disputereport2);
        confirm();
        waitForForm(AccidentCheckView.class);
        waitForState(no, "1");
        // msgtype 2 decides the duties; the user's car is then shown as fully liable.
        decide(no, "2", "&duty1=0&duty0=1");
        waitForForm(CreateAgreementView.class);
        assertEquals("生成认定书", text(R.id.tv_title));
        assertEquals("全责", text(R.id.tv_createagreement5));
        // Making the agreement before any codes are typed stops at the other party's missing-code
        // toast.
        click(R.id.bt_createappointmen1);
        waitForToast("请填写乙方验证码");
        signAgreement(main);
        waitForToast("协议书已生成");
        JSONObject kase = serverCase(no);
        assertEquals("2", kase.getString("state"));
        assertNotNull(kase.getString("resbookimgurl"));
        assertNotNull(kase.getString("ownsig"));
        // Both signatures are stored and the two drivers' differ.
        assertFalse(kase.getString("othersig").equals(kase.getString("ownsig")));
    }
}
