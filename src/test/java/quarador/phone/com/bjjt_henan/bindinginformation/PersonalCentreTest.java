/*
 * Robolectric tests that walk a logged-in user through the personal centre (我的): binding a driving
 * licence and cars, changing the phone number, collections, assets, snapshots, feedback, about and
 * log-out, and picking a licence photo from the album. Before every test, toPersonalCentre starts
 * MainActivity and passes the first-run guide; each test then calls toMine, which closes or
 * accepts the sign-in prompt and opens the tab. The static helpers click, type, pickDate and
 * pickFromList act on whatever form TestSupport.top() returns, so each step relies on the one
 * before having pushed the right screen. app() posts requests straight to the server as the
 * signed-in user to seed data that other screens would create. DeviceMedia answers media-store
 * queries by scanning external storage for image files.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import kckpserver.KckpServer;

import javax.imageio.ImageIO;

import quarador.phone.com.bjjt_henan.Constant.URLConstant;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;
import quarador.phone.com.bjjt_henan.main.CarNewsActivity;
import quarador.phone.com.bjjt_henan.main.SelectCarView;
import quarador.phone.com.bjjt_henan.widget.photo.PhotoSelectView;
import quarador.phone.com.bjjt_henan.widget.photo.bean.ImageFloder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quarador.phone.com.bjjt_henan.TestSupport.top;
import static quarador.phone.com.bjjt_henan.TestSupport.topIs;

/** E1 to E9: the personal centre (我的) as a new user uses it, and the rules its forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * Built anew before each test; toMine, app(), takePhoto and the activity-based checks all read
     * it.
     */
    private MainActivity main;

    @Before
    public void toPersonalCentre() {
        // The permissions are granted before the activity is built, so the app already holds them
        // when the photo and album paths run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = TestSupport.loggedInMain();
        // the first-run guide (two pages), then the daily sign-in prompt, closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each pass taps the first child of whichever popup was shown last; each tap replaces that
        // popup, so two passes get through both guide pages.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        }
        // toMine looks the prompt up again by this close icon, so the setup must not return until
        // that dialog is showing.
        TestSupport.waitFor("sign-in prompt", () -> TestSupport.shownDialogWith(R.id.dialog_iv_delete) != null);
    }

    /** The sign-in prompt that ends the home's first load (signed or closed), then the 我的 tab. */
    private void toMine(boolean sign) {
        // sign chooses the confirm button, which signs in (e5 needs the points this earns), over
        // the close icon; the tab is tapped only once the prompt reports it is no longer showing.
        Dialog prompt = TestSupport.shownDialogWith(R.id.dialog_iv_delete);
        prompt.findViewById(sign ? R.id.dialog_btn_confirm : R.id.dialog_iv_delete).performClick();
        TestSupport.waitFor("sign-in prompt closed", () -> !prompt.isShowing());
        main.findViewById(R.id.newmain_rbtn_my).performClick();
    }

    @Test
    public void e1LicenceIsBoundFromAPhotoAndChangedFromItsPage() throws Exception {
        // The licence is bound from an empty form, first failing each check it meets, then opened
        // and changed from its own page.
        toMine(false);
        assertEquals("未绑定", text(main, R.id.pinfo_tv_bindcard));
        main.findViewById(R.id.pinfo_layout_bindcard).performClick();
        // With no photo taken, confirm stops at once with a toast; click waits before returning,
        // so the latest toast can be read straight away.
        click(R.id.bcard_btn_confirm);
        assertEquals("请拍摄驾驶证照片", ShadowToast.getTextOfLatestToast());
        takePhoto(R.id.bcard_iv_drivecard);
        // The shot from takePhoto is a plain black image, so recognition fails and every field is
        // typed by hand.
        waitForToast("未能识别证件信息，请手动输入");
        type(R.id.bcard_ev_name, "张三");
        type(R.id.bcard_ev_identitynum, "410102199001011235");
        click(R.id.bcard_btn_confirm);
        // The form's ID check rejects the first number; the second, which ends in a lowercase x,
        // is accepted.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(R.id.bcard_ev_identitynum, "41010219900101120x");
        type(R.id.bcard_ev_filenum, "410100123456");
        pickDate(R.id.bcard_ev_day, 2010, 5, 6);
        click(R.id.bcard_btn_confirm);
        TestSupport.waitFor("licence bound", () -> "已绑定".equals(text(main, R.id.pinfo_tv_bindcard)));
        assertEquals("张三", text(main, R.id.pinfo_tv_name));
        // The binding is also recorded in preferences: a licence alone reads 2 here, while e2's
        // car alone reads 1.
        assertEquals(2, PrefUtils.getInt(main, "binding_car", 0));

        // Once bound, the same row opens MyDriveCardView instead of the bind form.
        main.findViewById(R.id.pinfo_layout_bindcard).performClick();
        View page = topIs(MyDriveCardView.class).getView();
        assertEquals("张三", text(page, R.id.mycard_ev_name));
        // The accepted number comes back with its check letter in upper case.
        assertEquals("41010219900101120X", text(page, R.id.mycard_ev_identitynum));
        assertEquals("410100123456", text(page, R.id.mycard_ev_filenum));
        // The wheels were set to 2010, 5, 6 and the page shows the month and day zero-padded.
        assertEquals("2010-05-06", text(page, R.id.mycard_ev_day));
        // Modify reuses the bind form with its bcard ids; only the title tells it apart.
        click(R.id.mycard_layout_modify);
        assertEquals("修改驾驶证", text(top().getView(), R.id.tv_title));
        type(R.id.bcard_ev_name, "李四");
        type(R.id.bcard_ev_filenum, "410100654321");
        click(R.id.bcard_btn_confirm);
        // page was captured before modify; the wait needs the same MyDriveCardView back on top and
        // that very view refreshed with the new file number.
        TestSupport.waitFor("licence page again", () -> top() instanceof MyDriveCardView && "410100654321".equals(text(page, R.id.mycard_ev_filenum)));
        assertEquals("李四", text(page, R.id.mycard_ev_name));
        // Back returns to the personal centre, which must show the new name too.
        click(R.id.hn_btn_back);
        assertEquals("李四", text(main, R.id.pinfo_tv_name));
    }

    @Test
    public void e2CarsAreAddedChangedAndDeletedAndTheViolationSearchListsThem() throws Exception {
        // A car is bound, a second added, the first changed, the second deleted, and the violation
        // search must then list the one car left.
        toMine(false);
        assertEquals("未绑定", text(main, R.id.pinfo_tv_bindcar));
        main.findViewById(R.id.pinfo_layout_bindcar).performClick();
        takePhoto(R.id.bcar_iv_drivecard);
        waitForToast("未能识别证件信息，请手动输入");
        // A car type is chosen, but confirm is still refused because the plate is empty.
        click(R.id.bcar_rb_small);
        click(R.id.bcar_btn_confirm);
        assertEquals("请输入合法的车牌号码", ShadowToast.getTextOfLatestToast());
        fillCar("A12345", "LSVAB1234567890", "E1234");
        click(R.id.bcar_btn_confirm);
        TestSupport.waitFor("car bound", () -> "已绑定".equals(text(main, R.id.pinfo_tv_bindcar)));
        // pinfo_tv_carnum counts bound cars.
        assertEquals("1", text(main, R.id.pinfo_tv_carnum));
        assertEquals(1, PrefUtils.getInt(main, "binding_car", 0));

        // With a car bound, the row opens MyCarView; its list is kept to watch the adapter across
        // later screens.
        main.findViewById(R.id.pinfo_layout_bindcar).performClick();
        final ListView list = (ListView) topIs(MyCarView.class).getView().findViewById(R.id.mycar_lv);
        click(R.id.mycar_layout_add);
        takePhoto(R.id.bcar_iv_drivecard);
        click(R.id.bcar_rb_big);
        // This opens the plate-prefix list; item 1 gives the 京 prefix checked below, while the
        // first car kept the default 豫.
        click(R.id.bcar_ll_carnum);
        pickFromList(1);
        fillCar("B67890", "LSVCD0987654321", "E6789");
        click(R.id.bcar_btn_confirm);
        // The adapter counts one item beyond the cars, so 3 means two cars; rows 0 and 1 are the
        // cars in the order they were added.
        TestSupport.waitFor("two cars", () -> top() instanceof MyCarView && list.getAdapter().getCount() == 3);
        assertEquals("京B67890", text(row(list, 1), R.id.mycar_item_name));
        assertEquals("车型：大型汽车", text(row(list, 1), R.id.mycar_item_identityno));

        row(list, 0).findViewById(R.id.mycar_item_modify).performClick();
        // The form splits the plate into a prefix label and an editable rest, so the two are
        // joined to compare with the whole plate.
        assertEquals("豫A12345", text(top().getView(), R.id.bcar_tv_carnum) + text(top().getView(), R.id.bcar_et_carnum));
        type(R.id.bcar_et_carnum, "A54321");
        click(R.id.bcar_btn_confirm);
        TestSupport.waitFor("changed car", () -> top() instanceof MyCarView && "豫A54321".equals(text(row(list, 0), R.id.mycar_item_name)));

        // Delete is reached from the second car's edit form and asks for confirmation naming that
        // plate.
        row(list, 1).findViewById(R.id.mycar_item_modify).performClick();
        click(R.id.bcar_tv_delete);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("确定删除:京B67890", text(prompt.getWindow().getDecorView(), R.id.dialog_tv_info));
        assertEquals("删除", text(prompt.getWindow().getDecorView(), R.id.dialog_tv_confirm));
        prompt.findViewById(R.id.dialog_layout_confirm).performClick();
        // Count 2 is the one remaining car plus the extra item.
        TestSupport.waitFor("one car left", () -> top() instanceof MyCarView && list.getAdapter().getCount() == 2);
        click(R.id.hn_btn_back);
        assertEquals("1", text(main, R.id.pinfo_tv_carnum));

        // The violation search on the cardaily tab must list only the bound car left.
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        main.findViewById(R.id.cardaily_ll_peccancy).performClick();
        ListView cars = pulled(topIs(SelectCarView.class).getView(), R.id.selectcar_lv);
        // Two items of the pulled list are not cars, so one car leaves a count of 3.
        assertEquals(1, cars.getAdapter().getCount() - 2);
    }

    @Test
    public void e3PhoneIsChangedWithTheCodeSentToTheNewNumberThenTheUserLogsInWithIt() {
        // The code is sent to the new number, the change ends the session, and the user logs in
        // with the new number.
        toMine(false);
        final String old = TestSupport.loggedInPhone;
        assertEquals(old, text(main, R.id.pinfo_tv_phone));
        main.findViewById(R.id.pinfo_layout_modifyphone).performClick();
        assertEquals(old, text(topIs(ModifyPhoneView.class).getView(), R.id.mphone_tv_curphone));
        // Ten digits are refused before any code is requested.
        type(R.id.mphone_et_newphone, "1381234567");
        click(R.id.mphone_tv_getcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        final String phone = TestSupport.newPhone();
        type(R.id.mphone_et_newphone, phone);
        // Entering a valid number makes the app fetch a picture code; the server's latest piccode
        // answer, read through TestSupport.outside, carries the code to type, and restate 1 marks
        // success, as app() also checks.
        TestSupport.waitFor("picture code", () -> "1".equals(TestSupport.outside("piccode").getString("restate")));
        TestSupport.settle();
        type(R.id.et_getvalidcode, TestSupport.outside("piccode").getJSONObject("data").getString("code"));
        click(R.id.mphone_tv_getcode);
        TestSupport.waitFor("SMS code", () -> TestSupport.smsCode(phone) != null);
        type(R.id.mphone_et_code, TestSupport.smsCode(phone));
        click(R.id.mphone_btn_modify);
        // A successful change logs out: no screen is left on top, the login form is shown and the
        // stored token is gone.
        waitForToast("修改成功，请重新登录！");
        assertNull(top());
        assertTrue(main.findViewById(R.id.et_login1).isShown());
        assertNull(PrefUtils.getString(main, "user_token", null));

        ((EditText) main.findViewById(R.id.et_login1)).setText(phone);
        ShadowToast.reset();
        main.findViewById(R.id.login_tv_getcode).performClick();
        waitForToast("验证码已发送");
        // The SMS for this second code is checked for 登录, so it is a login code and not the change
        // code sent before.
        assertTrue(TestSupport.outside("sms?phone=" + phone).getJSONObject("data").getString("text").contains("登录"));
        ((EditText) main.findViewById(R.id.et_login2)).setText(TestSupport.smsCode(phone));
        main.findViewById(R.id.bt_login_ensure).performClick();
        TestSupport.waitFor("home", () -> top() != null);
        // The logged-in user's record now carries the new number.
        assertEquals(phone, main.getAppData().getLoginInfo().getBean("userinfo").getString("mobilephone"));
    }

    @Test
    public void e4NewsCollectedInTheReaderAreListedAndOpenAgain() {
        // Two news items are collected in the reader, and 我的收藏 must list them newest first and
        // open them again.
        toMine(false);
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        final ListView feed = pulled(main.findViewById(R.id.newmain_layout), R.id.cardaily_plv_news);
        // More than 4 items means the feed holds at least the two news items opened below, at
        // positions 2 and 3.
        TestSupport.waitFor("feed", () -> feed.getAdapter().getCount() > 4);
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            shadowOf(main).clearNextStartedActivities();
            // Clearing started activities first makes the next call return this tap's intent,
            // which carries the news bean.
            feed.performItemClick(null, i + 2, 0);
            Intent open = shadowOf(main).getNextStartedActivity();
            titles[i] = ((EntityBean) open.getSerializableExtra("databean")).getString("title");
            // The reader is built directly from the captured intent, since Robolectric does not
            // start it on its own.
            CarNewsActivity reader = Robolectric.buildActivity(CarNewsActivity.class, open).setup().get();
            // The collect icon gets its background only once the collect state has loaded; tapping
            // earlier would act on an unknown state.
            TestSupport.waitFor("collect state", () -> reader.findViewById(R.id.carnews_iv_collect).getBackground() != null);
            reader.findViewById(R.id.carnews_layout_collect).performClick();
            waitForToast("收藏成功");
            // showedToast looks at every toast since the last reset, so the reset keeps the second
            // pass from passing on the first toast.
            ShadowToast.reset();
        }
        main.findViewById(R.id.newmain_rbtn_my).performClick();
        main.findViewById(R.id.pinfo_layout_article).performClick();
        assertEquals("我的收藏", text(topIs(MyCollectView.class).getView(), R.id.tv_title));
        final ListView list = pulled(top().getView(), R.id.pulltorefresh_listview);
        // 2 + 2: two collections plus one extra item at each end, so the entries sit at positions
        // 1 and 2.
        TestSupport.waitFor("collections", () -> list.getAdapter().getCount() == 2 + 2);
        assertEquals(titles[1], text(row(list, 1), R.id.mycollect_item_tv_title));
        // Newest first: the second collection is row 1, the first is row 2.
        assertEquals(titles[0], text(row(list, 2), R.id.mycollect_item_tv_title));
        list.performItemClick(null, 2, 0);
        assertEquals(titles[0], ((EntityBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("databean")).getString("title"));
    }

    @Test
    public void e5AssetsShowPointsAndRedPacketsWhichAreListed() {
        // toMine(true) signs in, which earns the points checked below.
        toMine(true);
        // a case evaluated: the second red packet
        String caseno = app(URLConstant.KCKPCREATEAPPCASENO).getBean("data").getString("appcaseno");
        app(URLConstant.SUBMIT_CENTEREVALUATION, "appcaseno", caseno, "isonline", "1");
        main.findViewById(R.id.pinfo_layout_property).performClick();
        final View page = topIs(PropertyView.class).getView();
        TestSupport.waitFor("assets", () -> text(page, R.id.property_tv_money).length() > 0);
        // The money shown, ￥7.00, is the sum of the two packets listed below, 2.00 + 5.00.
        assertEquals("5", text(page, R.id.property_tv_score));
        assertEquals("￥7.00", text(page, R.id.property_tv_money));
        click(R.id.property_btn_confirm);
        // Withdrawal is refused while the total is under 10 yuan.
        assertEquals("你的红包金额未满10元，暂时不能提现！", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_register);
        final ListView list = pulled(topIs(RedpackageDetailView.class).getView(), R.id.pulltorefresh_listview);
        // Two packets plus one extra item at each end.
        TestSupport.waitFor("red packets", () -> list.getAdapter().getCount() == 2 + 2);
        assertEquals("+ 2.00", text(row(list, 1), R.id.rp_item_tv_money));
        assertEquals("+ 5.00", text(row(list, 2), R.id.rp_item_tv_money));
    }

    @Test
    public void e6SnapshotsReportedAreListedWithTheirDetails() {
        // Two snapshots are reported directly, then listed and one opened.
        toMine(false);
        report("1", "郑州市金水路与花园路口", "豫A11111", "31");
        report("4", "郑州市农业路", "豫B22222", "35");
        main.findViewById(R.id.pinfo_layout_snapshot).performClick();
        final ListView list = pulled(topIs(MySnapshotView.class).getView(), R.id.snapshot_rlv);
        // Header and footer views are taken off the adapter count, so the test does not depend on
        // how many the list adds.
        TestSupport.waitFor("snapshots", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        int first = list.getHeaderViewsCount();
        // Newest first: the row at first is the second report (type 4, shown as 违章停车) and the next
        // is the first (type 1, 强行加塞).
        assertEquals("违章停车", text(row(list, first), R.id.snapshot_item_tv_type));
        assertEquals("强行加塞", text(row(list, first + 1), R.id.snapshot_item_tv_type));
        // The detail opened is the first report's, which is why the address and plate below are
        // those of the first call.
        row(list, first + 1).findViewById(R.id.snapshot_item_tv_detail).performClick();
        final View detail = topIs(SnapshotDetailView.class).getView();
        assertEquals("郑州市金水路与花园路口", text(detail, R.id.detail_tv_address));
        // The address is there at once, but the plate appears only after the details load, so it
        // is waited for.
        TestSupport.waitFor("snapshot details", () -> "豫A11111".equals(text(detail, R.id.detail_tv_carnum)));
        // The report sent cartype 1, shown as 小型车辆; the grid holds the one image uploaded.
        assertEquals("小型车辆", text(detail, R.id.detail_tv_cartype));
        assertEquals(1, ((GridView) detail.findViewById(R.id.detail_gv)).getAdapter().getCount());
    }

    @Test
    public void e7FeedbackIsSentAndListed() {
        toMine(false);
        main.findViewById(R.id.pinfo_layout_feedback).performClick();
        final ListView list = (ListView) topIs(FeedBackView.class).getView().findViewById(R.id.feedback_lv);
        // Blank content made only of spaces counts as empty and is refused.
        type(R.id.feedback_et_content, "   ");
        click(R.id.tv_register);
        assertEquals("请输入您的反馈意见或建议！", ShadowToast.getTextOfLatestToast());
        for (String content : new String[]{"希望增加夜间模式", "定位有时不准"}) {
            type(R.id.feedback_et_content, content);
            click(R.id.tv_register);
            waitForToast("提交成功，感谢您的反馈");
            ShadowToast.reset();
        }
        // The list has no extra items: 2 means the two suggestions, newest first.
        TestSupport.waitFor("suggestions", () -> list.getAdapter().getCount() == 2);
        assertEquals("定位有时不准", text(row(list, 0), R.id.suggest_item_sug));
        assertEquals("希望增加夜间模式", text(row(list, 1), R.id.suggest_item_sug));
        // A successful submit clears the input.
        assertEquals("", text(top().getView(), R.id.feedback_et_content));
    }

    @Test
    public void e8AboutHelpLineAndLogOut() {
        toMine(false);
        main.findViewById(R.id.pinfo_layout_about).performClick();
        // The about page shows version 1.0; back returns to the personal centre for the next taps.
        assertEquals("1.0", text(topIs(VersionView.class).getView(), R.id.version_tv));
        click(R.id.hn_btn_back);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.pinfo_layout_helpphone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The help line only opens the dialer with the number; nothing is called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        main.findViewById(R.id.pinfo_tv_logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel must leave the user logged in with the log-out entry still shown.
        textIn(ask.getWindow().getDecorView(), "取消").performClick();
        assertTrue(main.findViewById(R.id.pinfo_tv_logout).isShown());
        main.findViewById(R.id.pinfo_tv_logout).performClick();
        textIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Confirming logs out: the toast, no screen on top, the login form and no login info.
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(top());
        assertTrue(main.findViewById(R.id.et_login1).isShown());
        assertNull(main.getAppData().getLoginInfo());
        // the next start no longer logs in by itself
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity is built and left to settle to show that the log-out outlasts the
        // activity.
        TestSupport.settle();
        assertNull(top());
        assertTrue(again.findViewById(R.id.et_login1).isShown());
    }

    @Test
    public void e9AlbumPictureIsPickedFromTheFolderChosenAndBecomesTheLicencePhoto() throws Exception {
        toMine(false);
        // Storage is marked mounted so the app treats external storage as readable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // Three pictures go in one folder and the wanted one alone in another; widths 10, 11, 12
        // and 30 make every file's bytes differ, so the upload can be matched to one file.
        for (int i = 0; i < 3; i++) {
            picture(new File(root, "DCIM/Camera/IMG_" + i + ".jpg"), 10 + i);
        }
        File wanted = picture(new File(root, "Pictures/Licence/scan.jpg"), 30);
        // The provider is registered under the media-store authority "media", so the app's
        // MediaStore queries reach DeviceMedia.
        Robolectric.buildContentProvider(DeviceMedia.class).create("media");

        main.findViewById(R.id.pinfo_layout_bindcard).performClick();
        click(R.id.bcard_iv_drivecard);
        TestSupport.shownDialogWith(R.id.picselect_tv_album).findViewById(R.id.picselect_tv_album).performClick();
        View picker = topIs(PhotoSelectView.class).getView();
        final GridView grid = views(picker, GridView.class).get(0);
        // The picker opens on the folder holding the most images, here the Camera folder with 3.
        TestSupport.waitFor("the fullest folder", () -> grid.getAdapter().getCount() == 3);
        textIn(picker, "相册").performClick();
        // Tapping 相册 shows the folder list as the latest popup; the two folders are Camera and
        // Licence.
        ListView folders = views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).get(0);
        assertEquals(2, folders.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Folder order is not relied on; the one named Licence is found by name.
            if ("Licence".equals(((ImageFloder) folders.getAdapter().getItem(i)).getName())) {
                folders.performItemClick(null, i, i);
            }
        }
        assertEquals(1, grid.getAdapter().getCount());
        // The cell is built from the adapter and clicked, choosing the single picture in Licence.
        grid.getAdapter().getView(0, null, grid).performClick();
        // Choosing the picture returns to the bind form.
        topIs(BindDriveCardView.class);
        waitForToast("未能识别证件信息，请手动输入");
        type(R.id.bcard_ev_name, "王五");
        type(R.id.bcard_ev_identitynum, "410102198512250013");
        type(R.id.bcard_ev_filenum, "410100777777");
        pickDate(R.id.bcard_ev_day, 2008, 1, 2);
        click(R.id.bcard_btn_confirm);
        TestSupport.waitFor("licence bound", () -> "已绑定".equals(text(main, R.id.pinfo_tv_bindcard)));
        // The bound record kept in preferences holds the URL of the uploaded licence image.
        EntityBean saved = (EntityBean) JSONSerializer.getInstance().DeSerialize(PrefUtils.getString(main, "carinfo", null), EntityBean.class);
        try (InputStream in = new URL(saved.getBean("data").getBean("use").getString("drivernoimg")).openStream()) {
            // The bytes downloaded from the server must equal the chosen file's, so the picture is
            // sent unchanged.
            assertArrayEquals(Files.readAllBytes(wanted.toPath()), KckpServer.readAll(in));
        }
    }

    /** The device's media store: the JPEG and PNG files on its storage, as the media scanner finds them. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Returning true reports the provider as ready.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Uri, projection, selection and order are ignored: every query returns every image with
         * its path and MIME type, scanned afresh each time so files written before the query are
         * found.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            scan(Environment.getExternalStorageDirectory(), cursor);
            return cursor;
        }

        /**
         * Walks the tree depth first, adding a row for each .jpg or .png file found at any depth.
         */
        private static void scan(File dir, MatrixCursor cursor) {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    scan(f, cursor);
                } else if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
                    // The MIME type follows the extension: .png gives image/png, anything else
                    // reaching here .jpg and so image/jpeg.
                    cursor.addRow(new Object[]{f.getAbsolutePath(), f.getName().endsWith(".png") ? "image/png" : "image/jpeg"});
                }
            }
        }

        /**
         * Read-only: type, insert, delete and update do nothing and report no result or no rows.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---------- helpers ----------

    private static File picture(File file, int width) throws Exception {
        // Parent folders are created first, since ImageIO does not create them; the image is a
        // black JPEG, width wide and 20 high.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Depth first in pre-order, the root included, so pickDate's wheels come in layout order.
     */
    private static <T extends View> java.util.List<T> views(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The ViewGroup test sits in the loop condition, so a plain view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** A snapshot (随手拍) sent as the report screen sends it: place and case number, a photo, the report. */
    private void report(String type, String place, String carno, String imgtype) {
        // The same order as the report screen: the area call gives a case number, under which the
        // image and then the details are filed.
        String caseno = app(URLConstant.GET_AREAID, "longitude", "113.6", "latitude", "34.75").getBean("data").getString("appcaseno");
        app(URLConstant.SUBMIT_CASEIMAGE, "appcaseno", caseno, "imgtype", imgtype, "imagestr", "/9j/4AAQSkZJRg==");
        app(URLConstant.SUBMIT_INFO, "appcaseno", caseno, "type", type, "place", place, "carno", carno, "cartype", "1");
    }

    /** A call of the app's client to its server as the signed-in user (what another screen would send). */
    private EntityBean app(String path, Object... keyValues) {
        // keyValues alternate key and value and must come in pairs; an odd count throws when the
        // last key has no value.
        EntityBean bean = new EntityBean();
        bean.set("uid", main.getAppData().getKckpName());
        bean.set("token", main.getAppData().getToken());
        for (int i = 0; i < keyValues.length; i += 2) {
            bean.set((String) keyValues[i], keyValues[i + 1]);
        }
        // The one-element array lets the anonymous listener hand its result out to this method.
        final EntityBean[] answer = new EntityBean[1];
        LoadDataManagerCar.getInstance(main).callService(null, main.getString(R.string.kckpServerUrl), path, bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    public void onSuccess(String t, String m, Object result) {
                        answer[0] = (EntityBean) result;
                    }

                    public void onError(String t, String m, LoadDataManagerFather.ResultType type) {
                    }

                    public void onFinished(String t, String m) {
                    }
                });
        // Only onSuccess sets the answer, so this waits for a successful reply.
        TestSupport.waitFor(path, () -> answer[0] != null);
        // A restate other than 1 fails the test, with the server's redes as the message.
        assertEquals(answer[0].getString("redes"), "1", answer[0].getString("restate"));
        return answer[0];
    }

    private static ListView pulled(View root, int id) {
        // The pull-to-refresh widget wraps the real ListView, whose adapter the tests count and
        // read.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Plate, VIN, engine number, both dates and the compulsory insurer (first of the server's list). */
    private static void fillCar(String plate, String vin, String engine) {
        // Both dates are set on the wheels: 2015-03-04, then 2024-03-04.
        type(R.id.bcar_et_carnum, plate);
        type(R.id.bcar_et_frameno, vin);
        type(R.id.bcar_et_engineno, engine);
        pickDate(R.id.bcar_tv_time, 2015, 3, 4);
        pickDate(R.id.bcar_tv_insday, 2024, 3, 4);
        // The insurer list appears only once the server answers, so it is waited for before the
        // first item is picked.
        click(R.id.bcar_rl_ins);
        TestSupport.waitFor("insurers", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pickFromList(0);
    }

    private static View row(ListView list, int position) {
        // A fresh row view is built from the adapter with nothing to recycle, so it shows the
        // adapter's current data even when off screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** A tap on a view of the form on top, and what it sets going. */
    private static void click(int id) {
        // The wait's condition holds from the start, so it adds only whatever waitFor does before
        // its first check; checks made right after click rely on that.
        top().getView().findViewById(id).performClick();
        TestSupport.waitFor("idle", () -> true);
    }

    private static void type(int id, String text) {
        ((EditText) top().getView().findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, popups and dialogs aside.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForToast(final String text) {
        // showedToast matches any toast since the last reset, not only the latest.
        TestSupport.waitFor(text, () -> ShadowToast.showedToast(text));
    }

    /** The photo control opens the picture dialog; its camera returns a shot saved as a JPEG file. */
    private void takePhoto(int photoId) throws Exception {
        // The photo control opens the picture dialog; its camera option must start an activity for
        // result with request code 99.
        click(photoId);
        TestSupport.shownDialogWith(R.id.picselect_tv_camera).findViewById(R.id.picselect_tv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(99, camera.requestCode);
        // nanoTime gives each shot its own name under the app's files folder.
        File shot = new File(main.getExternalFilesDir(null), System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The result carries the file's path in the image extra; the 64 by 40 black shot is what
        // the app then tries to read.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("image", shot.getAbsolutePath()));
    }

    /** The date field opens the wheels; they are turned to the date and confirmed. */
    private static void pickDate(int id, int year, int month, int day) {
        // Assumes the date dialog is the latest shown.
        click(id);
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] values = {year, month, day};
        int n = 0;
        // Wheels are found in layout order and take year, month and day in that order; values are
        // set with no scrolling.
        for (NumberPicker wheel : views(picker.getWindow().getDecorView(), NumberPicker.class)) {
            wheel.setValue(values[n++]);
        }
        // The date is taken only when 确定 is tapped.
        textIn(picker.getWindow().getDecorView(), "确定").performClick();
    }

    private static TextView textIn(View view, String text) {
        // Matches the full text exactly and returns the first match depth first, or null when no
        // view has it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An item of the drop-down list that is showing. */
    private static void pickFromList(int position) {
        // Takes the latest popup, which must be showing and whose content view is the ListView
        // itself.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // getChildAt counts laid-out rows from the first visible one, so this fits an unscrolled
        // list whose row at position is on screen.
        list.performItemClick(list.getChildAt(position), position, position);
    }
}
