package quarador.phone.com.bjjt_henan.compensate;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static quarador.phone.com.bjjt_henan.TestSupport.top;

/**
 * Steps of the accident flow as a user takes them on the forms, for the tests of C1 to C12. The camera needs
 * {@code @Config(shadows = TestSupport.PictureCamera.class)}; call {@link #cancelCases()} after each test.
 */
public final class CaseFlow {

    private static final List<String> CASES = new ArrayList<String>();
    private static final Random RANDOM = new Random();

    /** A new user signed in, with the location, camera and storage permissions the flow asks for granted. */
    public static MainActivity signedInWithPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestSupport.loggedInMain();
    }

    // ---------- the forms ----------

    /** Shows the form in place of the one on top (which is destroyed), as a case list does. */
    public static void replaceTop(MainActivity main, LFView view) {
        for (int level = 80; level > 0; level--) {
            if (FrameworkManager.getInstance().getForm(level) != null) {
                FrameworkManager.getInstance().showForm(main, view, level);
                return;
            }
        }
    }

    public static <T extends LFView> T waitForForm(final Class<T> type) {
        TestSupport.waitFor(type.getSimpleName(), new TestSupport.Condition() {
            public boolean holds() {
                return type.isInstance(top());
            }
        });
        return type.cast(top());
    }

    public static View find(int id) {
        return top().getView().findViewById(id);
    }

    public static void click(int id) {
        find(id).performClick();
        idle();
    }

    public static void check(int id) {
        ((CompoundButton) find(id)).setChecked(true);
    }

    public static void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    public static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    public static void tapItem(int listId, int position) {
        AbsListView list = (AbsListView) find(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    public static void idle() {
        TestSupport.waitFor("idle", new TestSupport.Condition() {
            public boolean holds() {
                return true;
            }
        });
    }

    public static void waitForToast(final String text) {
        TestSupport.waitFor("toast " + text, new TestSupport.Condition() {
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static void waitForText(final int id, final String text) {
        TestSupport.waitFor(text, new TestSupport.Condition() {
            public boolean holds() {
                return text.equals(text(id));
            }
        });
    }

    /** Clicks the confirming button of the dialog on top (a HeNanDialog or a PromptDialog). */
    public static void confirm() {
        TestSupport.waitFor("dialog", new TestSupport.Condition() {
            public boolean holds() {
                return TestSupport.shownDialogWith(R.id.henan_dialog_btn_pos) != null
                        || TestSupport.shownDialogWith(R.id.dialog_layout_confirm) != null;
            }
        });
        Dialog d = TestSupport.shownDialogWith(R.id.henan_dialog_btn_pos);
        if (d != null) {
            d.findViewById(R.id.henan_dialog_btn_pos).performClick();
        } else {
            TestSupport.shownDialogWith(R.id.dialog_layout_confirm).findViewById(R.id.dialog_layout_confirm).performClick();
        }
        idle();
    }

    // ---------- the server and the outside parties ----------

    public static JSONObject serverCase(String no) {
        return TestSupport.outside("case?appcaseno=" + no).getJSONObject("data");
    }

    public static void waitForState(final String no, final String state) {
        TestSupport.waitFor("state " + state, new TestSupport.Condition() {
            public boolean holds() {
                return state.equals(serverCase(no).getString("state"));
            }
        });
    }

    /** A reviewer's, insurer's or payer's decision (query: "&key=value..."), pushed to the case's channel. */
    public static void decide(String no, String msgtype, String query) {
        JSONObject answer = TestSupport.outside("decision?appcaseno=" + no + "&msgtype=" + msgtype + query);
        assertEquals(answer.toJSONString(), "1", answer.getString("restate"));
    }

    /** Open cases keep their cars from other cases: each case made through startCase is cancelled. */
    public static void cancelCases() {
        for (String no : CASES) {
            TestSupport.outside("decision?msgtype=7&casestate=1&appcaseno=" + no);
        }
        CASES.clear();
    }

    /** A plate tail (after 豫) no other case has. */
    public static String newPlateTail() {
        return "A" + (10000 + RANDOM.nextInt(90000));
    }

    /** An identity (driving licence) number with a valid check character. */
    public static String idNumber(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    public static String phone(MainActivity main) {
        return main.getAppData().getLoginInfo().getBean("userinfo").getString("mobilephone");
    }

    // ---------- steps ----------

    /** C1 from the home form, GPS on: tile, safety notice and location, case number; ChooseAccidentTypeView is shown. */
    public static String startCase(final MainActivity main) {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(R.id.newkckp_layout_kckp);
        waitForForm(SafeWarningView.class);
        TestSupport.waitFor("area id", new TestSupport.Condition() {
            public boolean holds() {
                return main.getAppData().getAreaid() != null;
            }
        });
        click(R.id.bt_safewarining_ensure);
        waitForForm(PromptView.class);
        click(R.id.bt_prompt);
        waitForForm(ChooseAccidentTypeView.class);
        JSONArray all = TestSupport.outside("cases?state=14").getJSONArray("data");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (phone(main).equals(all.getJSONObject(i).getString("phone"))) {
                CASES.add(all.getJSONObject(i).getString("appcaseno"));
                return all.getJSONObject(i).getString("appcaseno");
            }
        }
        throw new AssertionError("no case on the server");
    }

    /** C2: every slot of NewAccidentLoadPicView through the camera, then the check; AccidentCheckView is shown. */
    public static void takeScenePhotos(MainActivity main, final String no) {
        waitForForm(NewAccidentLoadPicView.class);
        int slots = ((AbsListView) find(R.id.newaccident_loadpic_gridview)).getAdapter().getCount() - 1;
        for (int i = 0; i < slots; i++) {
            tapItem(R.id.newaccident_loadpic_gridview, i);
            TestSupport.takePhoto(main);
            final int taken = i + 1;
            TestSupport.waitFor("photo upload", new TestSupport.Condition() {
                public boolean holds() {
                    return !ShadowDialog.getLatestDialog().isShowing() && serverCase(no).getJSONArray("photos").size() == taken;
                }
            });
            TestSupport.settle();
        }
        click(R.id.btn_dcqz);
        confirm();
        waitForForm(AccidentCheckView.class);
    }

    /** C1 to C3 and the owner lookup of C4: the reviewer passes the photos; the form after the lookup is shown. */
    public static String caseUpToOwnerForms(MainActivity main, boolean twoParty) {
        String no = startCase(main);
        click(twoParty ? R.id.ll_doubleaccident : R.id.ll_singleaccident);
        takeScenePhotos(main, no);
        decide(no, "1", "");
        waitForForm(PromptAfterCreateAppointView.class);
        click(R.id.bt_promptaftercreateappoint_ensure);
        if (twoParty) {
            waitForForm(NewSelectAccidentView.class);
        } else {
            waitForForm(SingleAccidentLoadingView.class);
        }
        return no;
    }

    /** C1 to C4 for a two-party case: AccidentLoadingView is shown. */
    public static String twoPartyCaseUpToAccidentData(MainActivity main) {
        String no = caseUpToOwnerForms(main, true);
        tapItem(R.id.accident_select_listview, 0);
        click(R.id.accident_select_btn);
        waitForForm(AccidentLoadingView.class);
        return no;
    }

    /** C5 on the form of a user with nothing bound: both cars typed. */
    public static void fillTwoParties(String otherTail, String otherVin, String ownTail, String ownVin) {
        check(R.id.rb_accident_1);
        type(R.id.et_accidentloadingpic1, "李四");
        type(R.id.et_accidentloadingpic2, otherTail);
        type(R.id.et_frameno, otherVin);
        type(R.id.et_accidentloadingpic3, TestSupport.newPhone());
        type(R.id.et_accdentidcardhe, idNumber("41010519800101123"));
        check(R.id.rb_accidentLoad_littleCar);
        type(R.id.et_accidentLoad_enterName, "张三");
        type(R.id.et_accidentLoad_pleaseEnterCarNUM, ownTail);
        type(R.id.et_accidentLoad_framno, ownVin);
        type(R.id.et_accidentLoad_driverNUM, idNumber("41010219850505567"));
        type(R.id.et_accidentLoad_DangAnNUM, "410100123456");
    }

    /** C6 on the form of a user with nothing bound. */
    public static void fillSingle(String tail, String vin) {
        check(R.id.rb_accidentLoad_littleCar);
        type(R.id.et_accidentLoad_enterName, "王五");
        type(R.id.et_accidentLoad_pleaseEnterCarNUM, tail);
        type(R.id.et_accidentLoad_framno, vin);
        type(R.id.et_accidentLoad_driverNUM, idNumber("41010319900909123"));
        type(R.id.et_accidentLoad_DangAnNUM, "410100654321");
    }

    /** C7: one driver signs on SignatureActivity, which the form started for a result. */
    public static void sign(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, started.intent).setup().get();
        pad.findViewById(R.id.signature_rl).performClick();
        View canvas = ((ViewGroup) pad.findViewById(R.id.signatureview)).getChildAt(0);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 90, 0));
        pad.findViewById(R.id.signature_btn2).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        idle();
    }

    /** C7 on CreateAgreementView: both drivers' SMS codes and signatures, then the agreement is made. */
    public static void signAgreement(MainActivity main) {
        click(R.id.tv_createappointment1);
        click(R.id.tv_createappointment2);
        TestSupport.settle();
        type(R.id.et_createagreement1, TestSupport.smsCode(text(R.id.tv_createagreement4)));
        type(R.id.et_createagreement2, TestSupport.smsCode(text(R.id.tv_createagreement8)));
        click(R.id.ll_driver_sign_he);
        sign(main);
        click(R.id.ll_driver_sign_me);
        sign(main);
        click(R.id.bt_createappointmen1);
        waitForForm(InsuranceReportChoiceView.class);
    }

    /** C1 to C6: a single-vehicle case at InsuranceReportChoiceView (where C8 starts). */
    public static String singleCaseUpToInsuranceReport(MainActivity main) {
        String no = caseUpToOwnerForms(main, false);
        fillSingle(newPlateTail(), "LSGPC52U6AF" + (100000 + RANDOM.nextInt(900000)));
        click(R.id.bt_singleaccidentloading);
        waitForForm(InsuranceReportChoiceView.class);
        return no;
    }

    /** C1 to C7: a two-party case with agreed duties (own "0" full, other "1" none) at InsuranceReportChoiceView. */
    public static String twoPartyCaseUpToInsuranceReport(MainActivity main) {
        String no = twoPartyCaseUpToAccidentData(main);
        fillTwoParties(newPlateTail(), "LFV2A21K5D4" + (100000 + RANDOM.nextInt(900000)), newPlateTail(),
                "LSVAA4182E2" + (100000 + RANDOM.nextInt(900000)));
        click(R.id.bt_accidentloading);
        waitForForm(DisputeView.class);
        check(R.id.rb_createdispute4);
        click(R.id.bt_disputereport);
        confirm();
        waitForForm(CreateAgreementView.class);
        signAgreement(main);
        return no;
    }

    private CaseFlow() {
    }
}
