/*
 * Drives the claim steps that follow an accident report through the app's forms under Robolectric,
 * using the camera shadow set in @Config, and checks each step against the case that serverCase
 * reads back. Each test starts from the MainActivity that signedInWithPermissions returns. It
 * reaches its starting point through CaseFlow helpers such as singleCaseUpToInsuranceReport, then
 * calls decide and waits for the form that should follow. The local helpers pick popup rows, shoot
 * photos, fetch SMS codes and fill bank card forms, and each one acts on whatever form is showing
 * when it is called. cancelCases runs after each test, whether or not the test passed.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;
import quarador.phone.com.bjjt_henan.bindinginformation.FeedBackView;
import quarador.phone.com.bjjt_henan.main.NewMainView;
import quarador.phone.com.bjjt_henan.myaccident.AccidentMainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static quarador.phone.com.bjjt_henan.compensate.CaseFlow.*;

/** C8 to C12: insurance report, damage photos, loss report, bank cards and payment, evaluation; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PictureCamera.class)
public class ClaimSettlementTest {

    /**
     * Every form of a test is shown in this activity. It is rebuilt before each test and is also
     * passed to the camera helper, used for string resources and used for navigating back.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = signedInWithPermissions();
    }

    @After
    public void tearDown() {
        cancelCases();
    }

    /** Picks a row of the list popped up under a field (tapped again until its list has loaded). */
    static void pick(final int anchorId, int row) {
        // The current popup is recorded before any tap, so the wait below ends only when a new
        // popup appears. Without this, a popup left over from an earlier pick would satisfy the
        // wait.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.waitFor("list under the field", new TestSupport.Condition() {
            public boolean holds() {
                // The click sits inside the condition, so it is repeated on every poll. A tap made
                // before the list has loaded opens no new popup, and the loop goes on.
                find(anchorId).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before;
            }
        });
        // The cast assumes that the popup's content view is the ListView itself.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The row index is passed as the position and 0 as the id, so a listener that reads the id
        // always sees 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        idle();
    }

    /** C8 online, compulsory insurers picked: NewLossLoadPicView is shown. */
    static void reportOnline(boolean twoParty) {
        // The online choice is clicked twice with no wait between the clicks. The second click
        // therefore relies on the next form already being shown when the first click returns.
        click(R.id.bt_toinsurance);
        click(R.id.insurancereport_layout_online);
        click(R.id.insurancereport_layout_online);
        waitForForm(InsuranceReportView.class);
        // In c8, submitting without insurance_rl_myvehicle, and then without insurance_rl_myins,
        // is refused with one toast each. Here the single-party path picks both, and the two-party
        // path picks othervehicle in place of myins.
        pick(twoParty ? R.id.insurance_rl_othervehicle : R.id.insurance_rl_myins, 1);
        pick(R.id.insurance_rl_myvehicle, 0);
        click(R.id.bt_insurancereport);
        waitForForm(NewLossLoadPicView.class);
    }

    /** The first cell of a photo grid through the camera, uploaded. */
    void shoot(int grid) {
        // Tapping cell 0 is expected to start the camera, which takePhoto then answers for main.
        tapItem(grid, 0);
        TestSupport.takePhoto(main);
        TestSupport.waitFor("upload", new TestSupport.Condition() {
            public boolean holds() {
                // The upload counts as finished once the latest dialog is no longer showing.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        TestSupport.settle();
    }

    /** The case's row of the in-progress list, continued (the list opened from the home tile or by going back). */
    static void continueFromList(boolean fromHome) {
        // Pass fromHome as true when the caller has just gone back to the main view. After a back
        // press from a deeper form, the in-progress list is expected to be showing already, so the
        // home tile is skipped.
        if (fromHome) {
            waitForForm(NewMainView.class);
            click(R.id.newkckp_layout_histroycase);
        }
        waitForForm(AccidentMainView.class);
        // The list fills in later than the form appears, so the row's deal button may not exist
        // yet. Only its presence is awaited before it is clicked.
        TestSupport.waitFor("case row", new TestSupport.Condition() {
            public boolean holds() {
                return find(R.id.accident_tv_deal) != null;
            }
        });
        click(R.id.accident_tv_deal);
    }

    /** The SMS code a tap on the button sends to the phone shown in the field. */
    static String code(int button, int phoneField) {
        // The phone number is read from the form before the tap, so the code is looked up for the
        // number actually shown. The previous code is kept so that an old code is not taken for
        // the new one.
        final String phone = text(phoneField);
        final String before = TestSupport.smsCode(phone);
        click(button);
        TestSupport.waitFor("SMS code", new TestSupport.Condition() {
            public boolean holds() {
                // The null check comes first because a number that has never received a code gives
                // null. Calling equals on that null result would throw.
                return TestSupport.smsCode(phone) != null && !TestSupport.smsCode(phone).equals(before);
            }
        });
        return TestSupport.smsCode(phone);
    }

    /** C10: the drivers' SMS codes, agree, confirm: BankCardInfoView is shown. */
    static void agreeLoss(boolean twoParty) {
        // Only the two-party path fills the first code field. c10 shows that confirming with no
        // code typed gives the own-side code toast.
        if (twoParty) {
            type(R.id.et_checkloss1, code(R.id.tv_checklossreport1, R.id.tv_checkloss5));
        }
        type(R.id.et_checkloss2, code(R.id.tv_checklossreport2, R.id.tv_checkloss10));
        click(R.id.bt_checklossreport1);
        // One more acceptance follows the button before BankCardInfoView appears.
        confirm();
        waitForForm(BankCardInfoView.class);
    }

    /** C11: bank type, card number, address and the three photos of one bank card form. */
    void fillBankCard(int picker, int card, String cardNo, int address, int... photos) {
        // Row 0 of the bank type list is chosen. c11TheOtherDriverIsRemindedToGiveHisCard shows
        // that submitting without a bank type is refused.
        pick(picker, 0);
        type(card, cardNo);
        type(address, "郑州市金水区");
        // Each photo is clicked and answered by the camera at once, with none of the upload wait
        // that shoot performs.
        for (int photo : photos) {
            click(photo);
            TestSupport.takePhoto(main);
        }
    }

    /** C1 to C10 for two parties (loss decided by the insurer, agreed from the case list): BankCardInfoViewHe is shown. */
    String twoPartyCaseUpToOtherCard() {
        String no = twoPartyCaseUpToInsuranceReport(main);
        // The insurer's decision sets money1=0 and money0=2600. c11 later reads 0 and 2600 on the
        // payment form, in tv_monney and tv_monney1.
        decide(no, "5", "&money1=0&money0=2600");
        // Going home and reopening the case from the list checks that a case in this state resumes
        // on CheckLossReportView.
        main.backToMainView();
        continueFromList(true);
        waitForForm(CheckLossReportView.class);
        agreeLoss(true);
        // The card number is typed with spaces first, so the next submit is refused with a toast.
        // Retyping it without spaces, as 6222020200112233, then passes.
        fillBankCard(R.id.ll_2, R.id.et_bankinfo3, "6222 0202 0011 2233", R.id.et_bankinfo4,
                R.id.iv_bankcarmyinfo1, R.id.iv_bankcarmyinfo2, R.id.iv_bankcarmyinfo3);
        click(R.id.btn_bankcardinfo);
        waitForToast("请输入正确的银行卡号");
        type(R.id.et_bankinfo3, "6222020200112233");
        click(R.id.btn_bankcardinfo);
        waitForForm(BankCardInfoViewHe.class);
        // The saved number is read from party "1". That is the same party whose casecarno fills
        // tv_insurancereport5 in c8; the other card in c11 is stored on party "0".
        assertEquals("6222020200112233", car(no, "1").getJSONObject("bank").getString("bussisinsuredbkcardno"));
        return no;
    }

    /**
     * Returns the first car in the server copy of the case whose party field equals the given
     * string, or null if none matches. The party argument must not be null, because equals is
     * called on it.
     */
    static JSONObject car(String no, String party) {
        JSONArray cars = serverCase(no).getJSONArray("cars");
        for (int i = 0; i < cars.size(); i++) {
            if (party.equals(cars.getJSONObject(i).getString("party"))) {
                return cars.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void c8InsuranceIsReportedWithTheChosenInsurers() {
        String no = singleCaseUpToInsuranceReport(main);
        click(R.id.bt_toinsurance);
        waitForForm(PromptAfterInsuranceReportView.class);
        click(R.id.insurancereport_layout_online);
        waitForForm(IntentInsuranceReportView.class);
        click(R.id.insurancereport_layout_deal);
        Dialog types = TestSupport.shownDialogWith(R.id.select_dialog_lv);
        // Confirming with no row selected is refused with a toast. The same dialog is used again
        // afterwards, so it stays open after the refusal.
        types.findViewById(R.id.select_dialog_tv_confirm).performClick();
        waitForToast("请先选择保险类型");
        ListView list = (ListView) types.findViewById(R.id.select_dialog_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        types.findViewById(R.id.select_dialog_tv_confirm).performClick();
        waitForForm(InsuranceReportView.class);
        // Row 0 of the type list leaves cpstype "1" on the case by the time the report form is
        // showing.
        assertEquals("1", serverCase(no).getString("cpstype"));
        assertEquals(car(no, "1").getString("casecarno"), text(R.id.tv_insurancereport5));

        // Submitting checks the compulsory insurer first and the commercial insurer second,
        // raising one toast at a time.
        click(R.id.bt_insurancereport);
        waitForToast("请选择交强险承保公司");
        pick(R.id.insurance_rl_myvehicle, 1);
        click(R.id.bt_insurancereport);
        waitForToast("请选择商业险承保公司");
        pick(R.id.insurance_rl_myins, 2);
        // The policy number is typed in lower case and read back in upper case from trafficinsno.
        type(R.id.aload_et_myins, "pdza201841010000001234");
        click(R.id.bt_insurancereport);
        waitForForm(NewLossLoadPicView.class);
        JSONObject own = car(no, "1");
        assertEquals("13", serverCase(no).getString("state"));
        assertEquals("PDZA201841010000001234", own.getString("trafficinsno"));
        assertNotNull(own.getString("inscomcode"));
        assertNotNull(own.getString("bussisinscomcode"));
    }

    @Test
    public void c9DamagePhotosOfBothCarsAreTakenAndUploaded() {
        String no = twoPartyCaseUpToInsuranceReport(main);
        reportOnline(true);
        // The other car's photos are demanded first and the own car's photos second. Each refusal
        // is checked before its grid is shot.
        click(R.id.newloss_btn_load);
        waitForToast("请拍摄完对方照片后进行下一步");
        shoot(R.id.newloss_gridview_other);
        click(R.id.newloss_btn_load);
        waitForToast("请拍摄完己方照片后进行下一步");
        shoot(R.id.newloss_gridview_my);
        click(R.id.newloss_btn_load);
        waitForForm(AccidentCheckView.class);
        assertEquals(main.getString(R.string.loss_check), text(R.id.tv_title));
        JSONObject kase = serverCase(no);
        assertEquals("8", kase.getString("state"));
        // Collects imagetype/carownertype for each photo of kind "2", in server order. With one
        // shot per grid this gives "11/1 12/2 ", including the trailing space the loop adds after
        // every entry.
        String damage = "";
        for (Object p : kase.getJSONArray("photos")) {
            if ("2".equals(((JSONObject) p).getString("kind"))) {
                damage += ((JSONObject) p).getString("imagetype") + "/" + ((JSONObject) p).getString("carownertype") + " ";
            }
        }
        assertEquals("11/1 12/2 ", damage);
    }

    @Test
    public void c10LossAmountIsConfirmedWithTheDriversCode() {
        String no = singleCaseUpToInsuranceReport(main);
        reportOnline(false);
        // The case has a single party, so shooting only the own grid is enough for the upload to
        // be accepted.
        shoot(R.id.newloss_gridview_my);
        click(R.id.newloss_btn_load);
        waitForForm(AccidentCheckView.class);
        decide(no, "5", "&money1=1800");
        waitForForm(CheckLossReportView.class);
        assertEquals("1800", text(R.id.tv_checkloss6));
        assertEquals("全责", text(R.id.tv_checkloss7));
        // Confirming before any code is typed is refused with the own-side toast, so agreeLoss
        // starts from an empty form.
        click(R.id.bt_checklossreport1);
        waitForToast("请输入本方验证码");
        agreeLoss(false);
        assertEquals("12", serverCase(no).getString("state"));
        assertEquals("己方被保险人银行卡信息", text(R.id.bankinfo_tv_self));
        // The test waits for the bank form's dialog to close before going home.
        TestSupport.waitFor("the bank list", () -> !ShadowDialog.getLatestDialog().isShowing());
        main.backToMainView();
        // When reopened from the list, a case past the loss report resumes on BankCardInfoView.
        continueFromList(true);
        waitForForm(BankCardInfoView.class);
    }

    @Test
    public void c11BothBankCardsAreSavedAndThePaymentShown() {
        String no = twoPartyCaseUpToOtherCard();
        // The other party's name is filled in from car "0" on the server.
        assertEquals(car(no, "0").getString("carownname"), text(R.id.et_bf_bank_hisname));
        // These ids, submitted with btn_bankcardinfo_he, end up as car "0"'s bank number. The ll_2
        // set submitted earlier went to car "1".
        fillBankCard(R.id.ll_1, R.id.et_bankname1, "6228480000111122223", R.id.et_bankinfo2,
                R.id.iv_bankcarinfo1, R.id.iv_bankcarinfo2, R.id.iv_bankcarinfo3);
        click(R.id.btn_bankcardinfo_he);
        waitForForm(AccidentCheckView.class);
        assertEquals("6228480000111122223", car(no, "0").getJSONObject("bank").getString("bussisinsuredbkcardno"));
        assertEquals("3", serverCase(no).getString("state"));
        // With code "6" and no extra parameters, the waiting form moves to the payment prompt.
        // That prompt shows the amounts from twoPartyCaseUpToOtherCard: money1 0 and money0 2600.
        decide(no, "6", "");
        waitForForm(PromptAfterBankCardInfoView.class);
        assertEquals("0", text(R.id.tv_monney));
        assertEquals("2600", text(R.id.tv_monney1));
        // The tail 2223 is the last four digits of the card number typed above,
        // 6228480000111122223.
        assertEquals("理赔款已支付至尾号2223的银行卡", text(R.id.tv_explain_he));
        assertEquals("您的案件被保险公司按拒赔（零结）处理。", text(R.id.prompt_tv_info1));
        click(R.id.btn_promptafterbankcardinfo);
        waitForForm(EvaluateView.class);
    }

    @Test
    public void c11TheOtherDriverIsRemindedToGiveHisCard() {
        String no = twoPartyCaseUpToOtherCard();
        // Submitting without a bank type is refused, because the other card has not been filled
        // yet.
        click(R.id.btn_bankcardinfo_he);
        waitForToast("请选择银行卡类型");
        // This button skips the other card and texts its owner. The last SMS recorded outside the
        // app must have gone to car "0"'s phone and must contain the case number.
        click(R.id.btn_bankcardinfo_he2);
        waitForToast("已成功向对方发送提醒短信");
        waitForForm(AccidentMainView.class);
        JSONArray sent = TestSupport.outside("sms").getJSONArray("data");
        JSONObject last = sent.getJSONObject(sent.size() - 1);
        assertEquals(car(no, "0").getString("carownphone"), last.getString("phone"));
        assertEquals("您的事故案件" + no + "已定损，请登录应用填写收款银行卡信息。", last.getString("text"));
        // After the reminder the case list is already showing, so the home tile is not needed.
        continueFromList(false);
        waitForForm(AccidentCheckView.class);
        decide(no, "6", "");
        waitForForm(PromptAfterBankCardInfoView.class);
        // With no card given for the other party, the prompt promises offline payment in place of
        // a card tail.
        assertEquals("理赔款将线下支付", text(R.id.tv_explain_he));
    }

    @Test
    public void c12ThePaidCaseIsEvaluated() {
        String no = singleCaseUpToInsuranceReport(main);
        // A case decided with "6" and cps1 right after the insurance report point still resumes on
        // EvaluateView from the list.
        decide(no, "6", "&cps1=1200");
        main.backToMainView();
        continueFromList(true);
        waitForForm(EvaluateView.class);
        // The title text arrives after the form does, so the test waits for it before typing.
        waitForText(R.id.evaluate_tv_title, "总体评价");
        type(R.id.evaluate_et, "处理很快");
        click(R.id.evaluate_btn);
        TestSupport.waitFor("evaluation dialog", new TestSupport.Condition() {
            public boolean holds() {
                return TestSupport.shownDialogWith(R.id.dialog_btn_report) != null;
            }
        });
        // The server case is read only after the dialog appears. By then the review, state "5" and
        // isonline "1" are expected to be stored.
        JSONObject kase = serverCase(no);
        assertEquals("5", kase.getString("state"));
        assertEquals("处理很快", kase.getJSONObject("evaluation").getString("review"));
        assertEquals("1", kase.getJSONObject("evaluation").getString("isonline"));
        TestSupport.shownDialogWith(R.id.dialog_btn_report).findViewById(R.id.dialog_btn_report).performClick();
        waitForForm(FeedBackView.class);
    }

    /** States 2, 13, 8 and 11 continue on their forms; giving up the claim ends the case. */
    @Test
    public void eachCaseStateContinuesOnItsForm() {
        String no = singleCaseUpToInsuranceReport(main);
        main.backToMainView();
        // Each round goes back, reopens the case from the list, checks which form the current
        // state opens, and then moves the case on with decide.
        continueFromList(true);
        waitForForm(InsuranceReportChoiceView.class);
        decide(no, "3", "&isqualify=0");
        main.backToMainView();
        // From here on, backToMainView is expected to land on the case list rather than the home
        // view, because the form was opened from that list.
        continueFromList(false);
        waitForForm(NewLossLoadPicView.class);
        decide(no, "3", "");
        main.backToMainView();
        continueFromList(false);
        waitForForm(AccidentCheckView.class);
        assertEquals(main.getString(R.string.loss_check), text(R.id.tv_title));
        decide(no, "5", "&money1=900");
        waitForForm(CheckLossReportView.class);
        main.backToMainView();
        continueFromList(false);
        waitForForm(CheckLossReportView.class);
        assertEquals("900", text(R.id.tv_checkloss6));
        // This button, once confirmed, gives up the claim. The case list returns and the server
        // state becomes "15".
        click(R.id.bt_checklossreport3);
        confirm();
        waitForForm(AccidentMainView.class);
        assertEquals("15", serverCase(no).getString("state"));
    }

    /** On the loss review: rejected photos, or an assessment asking for new ones, are retaken and the wait goes on; an insurer asking for a new report gets it. */
    @Test
    public void lossReviewGoesBackToTheRetakeAndToTheReport() {
        String no = singleCaseUpToInsuranceReport(main);
        reportOnline(false);
        shoot(R.id.newloss_gridview_my);
        click(R.id.newloss_btn_load);
        waitForForm(AccidentCheckView.class);
        // isqualify=0 on the check form offers a retake. The retaken photos send the form back to
        // waiting, which shows as state "8".
        decide(no, "3", "&isqualify=0");
        waitForText(R.id.check_btn_deal1, "重新拍照");
        click(R.id.check_btn_deal1);
        waitForForm(NewLossLoadPicView.class);
        shoot(R.id.newloss_gridview_my);
        click(R.id.newloss_btn_load);
        waitForForm(AccidentCheckView.class);
        waitForState(no, "8");
        // an assessment that asks for new photos stops listening; the retake starts it again
        decide(no, "4", "&isass=2&remarks=r&notice=n");
        // The remarks and the notice are shown together, joined by a line break.
        waitForText(R.id.check_tv_info, "r\nn");
        click(R.id.check_btn_deal1);
        waitForForm(NewLossLoadPicView.class);
        // This upload is made without a new shot.
        click(R.id.newloss_btn_load);
        waitForForm(AccidentCheckView.class);
        // needtype=1 sends the user back to choose an insurer again.
        decide(no, "4", "&needtype=1");
        waitForText(R.id.check_btn_deal1, "重新选择");
        click(R.id.check_btn_deal1);
        waitForForm(InsuranceReportView.class);
        // The commercial insurer field is empty on the new report. Row 3 differs from row 1, which
        // reportOnline picked.
        assertEquals("", text(R.id.insurance_et_myins));
        pick(R.id.insurance_rl_myins, 3);
        click(R.id.bt_insurancereport);
        waitForForm(AccidentCheckView.class);
        // The new report returns to the waiting form, and a loss decision then reaches the report
        // form, as in c10.
        waitForState(no, "8");
        decide(no, "5", "&money1=700");
        waitForForm(CheckLossReportView.class);
    }
}
