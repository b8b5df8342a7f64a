/*
 * Robolectric tests of the home screen and the car-life services: the guide, tabs and exit, the
 * daily sign-in, weather, news, location upload, violation search, binding checks and expiry
 * reminders. setUp signs in and enables the GPS provider but leaves the guide and the sign-in
 * dialog open. Each test passes them itself through passGuide() or toCarLife(), because some tests
 * check those steps. Server data is created with app(), addCar() and addLicence(). restart()
 * rebuilds MainActivity to check what the next start shows, and reminders are read back from
 * PrefUtils under the user's name.
 */
package quarador.phone.com.bjjt_henan.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import quarador.phone.com.bjjt_henan.Constant.URLConstant;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.bindinginformation.BindCarView;
import quarador.phone.com.bjjt_henan.bindinginformation.BindDriveCardView;
import quarador.phone.com.bjjt_henan.compensate.InsuranceReportView;
import quarador.phone.com.bjjt_henan.service.LocationService;
import quarador.phone.com.bjjt_henan.widget.WeacherDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quarador.phone.com.bjjt_henan.TestSupport.top;
import static quarador.phone.com.bjjt_henan.TestSupport.topIs;

/** B1 to B7: the home screen and the car services a new user reaches from it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The home activity that setUp creates for each test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestSupport.loggedInMain();
        // The GPS provider is switched on through the LocationManager shadow.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The wait whose condition is always true is the idle step that the click helpers use.
     */
    static void idle() {
        TestSupport.waitFor("idle", () -> true);
    }

    static void click(int id) {
        top().getView().findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The showing dialog that holds this view (dialogs stack up: the latest may be another). */
    static Dialog dialog(int id) {
        // Every dialog ever shown is scanned, and closed ones are skipped. The result is the first
        // showing dialog that holds the view, or null.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    static Dialog waitForDialog(final int id) {
        TestSupport.waitFor("dialog", () -> dialog(id) != null);
        return dialog(id);
    }

    static void waitForToast(final String text) {
        TestSupport.waitFor(text, () -> ShadowToast.showedToast(text));
    }

    static PopupWindow popup() {
        // The latest popup counts only while it shows, so assertNull(popup()) checks that the
        // guide is gone.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** The first-run guide (50 ms after the home opens): two pages, a tap each; the binding data loads after it. */
    static void passGuide() {
        // Idling 100 ms carries the main looper past the guide's 50 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 2; i++) ((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
    }

    /** The daily sign-in prompt that ends the first load, closed unsigned; then the car-life tab. */
    void toCarLife() {
        // The order matters: the sign-in dialog is looked for only after the guide is closed.
        passGuide();
        waitForDialog(R.id.dialog_gv).findViewById(R.id.dialog_iv_delete).performClick();
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
    }

    /** The app started again after the user left it: signed in from the saved token, its home loaded. */
    static void restart(MainActivity old) {
        // The new activity is not returned. Callers read top() and the shown dialogs. The wait
        // also needs the shared loading dialog closed, so the home data has loaded.
        old.finish();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("home load", () -> top() instanceof NewMainView
                && !((Dialog) ReflectionHelpers.getStaticField(DialogUtils.class, "process_dialog")).isShowing());
    }

    static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    static ListView cars() {
        // topIs asserts that the car picker is on top and returns it.
        return list(topIs(SelectCarView.class).getView(), R.id.selectcar_lv);
    }

    /** A call of the app's client to a path of its server, as the signed-in user. */
    static EntityBean app(MainActivity main, String path, Object... keyValues) {
        // The uid and token come first. Then keyValues is read in pairs: keys at even indices,
        // values at odd ones. Only restate "1" passes.
        EntityBean bean = new EntityBean();
        bean.set("uid", main.getAppData().getKckpName());
        bean.set("token", main.getAppData().getToken());
        for (int i = 0; i < keyValues.length; i += 2) bean.set((String) keyValues[i], keyValues[i + 1]);
        final EntityBean[] answer = new EntityBean[1];
        LoadDataManagerCar.getInstance(main).callService(null, main.getString(R.string.kckpServerUrl), path, bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    public void onSuccess(String t, String m, Object result) { answer[0] = (EntityBean) result; }
                    public void onError(String t, String m, LoadDataManagerFather.ResultType type) { }
                    public void onFinished(String t, String m) { }
                });
        TestSupport.waitFor(path, () -> answer[0] != null);
        assertEquals("1", answer[0].getString("restate"));
        return answer[0];
    }

    static String day(int years, int days) {
        // The date moves by years first and then by days: day(-3, 0) is today three years ago, and
        // day(0, 100) is 100 days from now.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    void addCar(String carno, String engineno, String registered, String insured) {
        // The frame number ends with the plate's second character ('A' for 豫A12345), so cars with
        // different letters get different frame numbers.
        app(main, URLConstant.ADD_ACCCARHEN, "carType", "1", "carnum", carno, "frameno", "LSVAB123456789" + carno.charAt(1),
                "engineno", engineno, "reTime", registered, "insDay", insured);
    }

    void addLicence(String firstIssued) {
        app(main, URLConstant.ADD_DRIVERINFO, "realName", "张三", "identityNum", "410102199001011234", "fileNum", "4101001234", "day", firstIssued);
    }

    /**
     * Checks the guide, the three tabs and the double-back exit, then a next start that offers to
     * resume an unfinished single-car case in place of the guide.
     */
    @Test
    public void b1HomeGuideTabsResumeAndBackTwice() {
        passGuide();
        assertNull(popup());
        waitForDialog(R.id.dialog_gv).findViewById(R.id.dialog_iv_delete).performClick();
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        assertTrue(main.findViewById(R.id.cardaily_plv_news).isShown());
        main.findViewById(R.id.newmain_rbtn_my).performClick();
        assertTrue(main.findViewById(R.id.pinfo_tv_logout).isShown());
        main.findViewById(R.id.newmain_rbtn_kckp).performClick();
        assertTrue(main.findViewById(R.id.newkckp_layout_kckp).isShown());

        // The first back only warns. After 2.1 s of idling the second back warns again and does
        // not finish. A third back, right away, closes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // a single-car case left waiting for its insurance report; the next start offers to resume it
        EntityBean car = new EntityBean();
        car.set("casecarno", "豫A54321");
        String no = app(main, URLConstant.KCKPCREATEAPPCASENO, "areaid", "410100").getBean("data").getString("appcaseno");
        app(main, URLConstant.SUBMITCASEINFOR, "appcaseno", no, "disposetype", "1", "casecarlist", new EntityBean[]{car});
        // The new MainActivity finds the waiting case and shows the resume dialog, and no guide
        // popup appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog resume = waitForDialog(R.id.dialog_tv_ins);
        assertNull(popup());
        assertTrue(text(resume, R.id.dialog_tv_ins).contains("15日内"));
        resume.findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("豫A54321", text(topIs(InsuranceReportView.class).getView(), R.id.tv_insurancereport5));
    }

    /**
     * Signing in shows a count of 0, the reward toast and a closed dialog. After a restart no
     * sign-in dialog is shown again.
     */
    @Test
    public void b2DailySignIn() {
        passGuide();
        Dialog sign = waitForDialog(R.id.dialog_gv);
        assertEquals("已连续签到0天", text(sign, R.id.dialog_tv_count));
        sign.findViewById(R.id.dialog_btn_confirm).performClick();
        waitForToast("签到成功，获得5积分");
        assertFalse(sign.isShowing());
        restart(main);
        assertNull(dialog(R.id.dialog_gv));
    }

    /**
     * The header shows a temperature range, the conditions and a car-wash hint. The weather dialog
     * shows the city, today's date, the current temperature and three forecast days.
     */
    @Test
    public void b3WeatherHeaderAndDialog() {
        toCarLife();
        final View daily = main.findViewById(R.id.cardaily_plv_news);
        TestSupport.waitFor("weather", () -> text(daily, R.id.cardaily_tv_weather).length() > 0);
        assertEquals("15 ~ 26℃", text(daily, R.id.cardaily_tv_temp));
        assertEquals("晴", text(daily, R.id.cardaily_tv_weather));
        assertEquals("较适宜洗车", text(daily, R.id.cardaily_tv_carinfo));
        daily.findViewById(R.id.cardaily_ll_weather).performClick();
        // The dialog is looked up without a wait.
        Dialog weather = dialog(R.id.weacher_gv);
        assertEquals("郑州市", text(weather, R.id.weacher_tv_address));
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), text(weather, R.id.weacher_tv_date));
        assertEquals("22°", text(weather, R.id.weacher_tv_curtemp));
        assertEquals(3, ((GridView) weather.findViewById(R.id.weacher_gv)).getAdapter().getCount());
    }

    /**
     * A banner item opens the reader, where the collect star changes on tap and the share
     * chooser's first entry gives a toast. A second article from the feed starts uncollected.
     * Logging out then closes the home.
     */
    @Test
    public void b4NewsBannerFeedReaderCollectAndShare() {
        passGuide();
        ViewPager pager = (ViewPager) main.findViewById(R.id.rollimage_viewpager);
        TestSupport.waitFor("banner", () -> pager.getAdapter().getCount() == 6);
        pager.setCurrentItem(1);
        idle();
        // Banner pages carry their EntityBean as the view tag, and the page whose id is "1" is
        // clicked.
        for (int i = 0; i < pager.getChildCount(); i++)
            if ("1".equals(((EntityBean) pager.getChildAt(i).getTag()).getString("id"))) pager.getChildAt(i).performClick();
        CarNewsActivity reader = Robolectric.buildActivity(CarNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ImageView star = (ImageView) reader.findViewById(R.id.carnews_iv_collect);
        TestSupport.waitFor("collect state", () -> star.getBackground() != null);
        assertEquals(R.mipmap.star, shadowOf(star.getBackground()).getCreatedFromResId());
        reader.findViewById(R.id.carnews_layout_collect).performClick();
        waitForToast("收藏成功");
        assertEquals(R.mipmap.star_on, shadowOf(star.getBackground()).getCreatedFromResId());
        reader.findViewById(R.id.carnews_layout_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitForToast("没有安装微信客户端");

        waitForDialog(R.id.dialog_gv).findViewById(R.id.dialog_iv_delete).performClick();
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        ListView feed = list(main.findViewById(R.id.newmain_layout), R.id.cardaily_plv_news);
        TestSupport.waitFor("feed", () -> feed.getAdapter().getCount() == 8);
        // Feed position 3 opens the article checked below.
        feed.performItemClick(null, 3, 0);
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals("事故现场拍照的正确方法", ((EntityBean) second.getSerializableExtra("databean")).getString("title"));
        ImageView star2 = (ImageView) Robolectric.buildActivity(CarNewsActivity.class, second).setup().get().findViewById(R.id.carnews_iv_collect);
        TestSupport.waitFor("collect state", () -> star2.getBackground() != null);
        assertEquals(R.mipmap.star, shadowOf(star2.getBackground()).getCreatedFromResId());

        // logging out closes the home: the banner lets go of its pager
        main.findViewById(R.id.newmain_rbtn_my).performClick();
        main.findViewById(R.id.pinfo_tv_logout).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ok(dialog).performClick();
        assertNull(top());
        // The pager's private listener list is read through reflection; null or empty both pass.
        List<?> listeners = ReflectionHelpers.getField(pager, "mOnPageChangeListeners");
        assertTrue(listeners == null || listeners.isEmpty());
    }

    /**
     * The search is depth-first and returns the first TextView whose text is 确定, or null.
     */
    static View ok(View root) {
        if (root instanceof TextView && "确定".equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (ok(((ViewGroup) root).getChildAt(i)) != null) return ok(((ViewGroup) root).getChildAt(i));
        return null;
    }

    /**
     * The start intent that MainActivity issued carries the upload method. The service is built
     * from it and started, and the server's stored latitude and longitude for the phone are
     * checked.
     */
    @Test
    public void b5LocationUploadedByTheService() {
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals("kckphnapprest/hnkckpgetlocation", start.getBundleExtra(LocationService.LOCATION).getString("method"));
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        final String where = "location?phone=" + TestSupport.loggedInPhone;
        TestSupport.waitFor("location upload", () -> "1".equals(TestSupport.outside(where).getString("restate")));
        assertEquals("34.75", TestSupport.outside(where).getJSONObject("data").getString("maplat"));
        assertEquals("113.6", TestSupport.outside(where).getJSONObject("data").getString("maplon"));
        service.destroy();
    }

    /**
     * Of three cars, the third has no engine number, so picking it asks to complete the binding.
     * Each of the other two shows its count, score and fine, and its list holds one row per
     * violation.
     */
    @Test
    public void b6ViolationSearchPerCar() {
        addCar("豫A12345", "E12345", day(-3, 0), day(0, 100));
        addCar("豫B23456", "E23456", day(-3, 0), day(0, 100));
        addCar("豫C34567", null, day(-3, 0), day(0, 100));
        toCarLife();
        main.findViewById(R.id.cardaily_ll_peccancy).performClick();
        // The car list holds two rows beyond the cars, hence the subtraction.
        assertEquals(3, cars().getAdapter().getCount() - 2);
        cars().performItemClick(null, 3, 0);
        confirmDeal(R.string.bind_carinfo);
        // The binding form gets the plate without its first character.
        assertEquals("C34567", text(topIs(BindCarView.class).getView(), R.id.bcar_et_carnum));
        click(R.id.hn_btn_back);

        // Each row is the count, the score and the fine for the first and the second car.
        String[][] expect = {{"2", "6", "350"}, {"1", "0", "100"}};
        for (int i = 0; i < 2; i++) {
            cars().performItemClick(null, i + 1, 0);
            final SearchPeccancyView search = topIs(SearchPeccancyView.class);
            final String count = expect[i][0];
            TestSupport.waitFor("violations", () -> count.equals(text(search.getView(), R.id.peccancy_tv_count)));
            assertEquals(expect[i][1], text(search.getView(), R.id.peccancy_tv_scount));
            assertEquals(expect[i][2], text(search.getView(), R.id.peccancy_tv_money));
            assertEquals(Integer.parseInt(count), list(search.getView(), R.id.peccancy_lv).getAdapter().getCount() - 2);
            click(R.id.hn_btn_back);
        }
    }

    /**
     * The licence expires in 30 days, the seven-year-old car's inspection is overdue and its
     * insurance ends in 10 days. A reminder is set on each, and after a restart one dialog per
     * reminder shows, in the order asserted.
     */
    @Test
    public void b7ExpiryRemindersShownOnHome() {
        addLicence(day(-6, 30));
        addCar("豫A12345", "E12345", day(-7, 0), day(0, 10));
        toCarLife();
        main.findViewById(R.id.cardaily_ll_carinspect).performClick();
        topIs(InspectTypeView.class);
        click(R.id.inspecttype_ll_card);
        remind("我的驾驶证", "30", "距离驾驶证有效期满还有30天，请及时办理");
        click(R.id.inspecttype_ll_car);
        cars().performItemClick(null, 1, 0);
        topIs(CarInspectView.class);
        click(R.id.carinspect_tv_rule);
        // The rule text must include the six-year exemption; this car is seven years old, which is
        // why the inspection shows as expired.
        assertTrue(text(topIs(InspectRuleView.class).getView(), R.id.inspectrule_tv).contains("6年以内免于上线检验"));
        click(R.id.hn_btn_back);
        remind("豫A12345", "0", "您的年检已过期！");
        click(R.id.hn_btn_back);
        click(R.id.inspecttype_ll_ins);
        cars().performItemClick(null, 1, 0);
        remind("豫A12345", "10", "距离交强险到期还有10天，请及时办理");

        restart(main);
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.dialog_tv_carno) != null)
                shown.append(text(d, R.id.dialog_tv_title)).append(':').append(text(d, R.id.dialog_tv_carno)).append(';');
        assertEquals("驾驶证期满换证提醒:您的驾驶证即将期满，请尽快安排换证;车辆年险提醒:您的爱车：豫A12345;交强险保单提醒:您的爱车：豫A12345;",
                shown.toString());
    }

    /** The expiry page on top: it loads, then 提醒我 sets its reminder; back to the list. */
    private void remind(String label, String days, final String info) {
        final CarInspectView page = topIs(CarInspectView.class);
        TestSupport.waitFor(info, () -> info.equals(text(page.getView(), R.id.carinspect_tv_info)));
        assertEquals(days, text(page.getView(), R.id.carinspect_tv_day));
        assertEquals(label, text(page.getView(), R.id.carinspect_tv_carno));
        click(R.id.carinspect_btn);
        assertEquals("已设置提醒", text(page.getView(), R.id.carinspect_btn));
        assertEquals("设置提醒成功", ShadowToast.getTextOfLatestToast());
        click(R.id.hn_btn_back);
    }

    /** A binding check's prompt with this text; its confirm leads to the binding form. */
    static void confirmDeal(int info) {
        final String text = RuntimeEnvironment.getApplication().getString(info);
        TestSupport.waitFor(text, () -> dialog(R.id.dialog_tv_info) != null && text.equals(text(dialog(R.id.dialog_tv_info), R.id.dialog_tv_info)));
        dialog(R.id.dialog_tv_info).findViewById(R.id.dialog_layout_confirm).performClick();
    }

    /**
     * Checks where each check sends a user with nothing bound: a banner item without an id, and
     * the licence and insurance entries. A car with no dates, after the reload message, sends both
     * car entries to the binding form.
     */
    @Test
    public void bindingChecksSendTheUserToBindCarOrLicence() {
        passGuide();
        waitForDialog(R.id.dialog_gv);
        ViewPager pager = (ViewPager) main.findViewById(R.id.rollimage_viewpager);
        TestSupport.waitFor("banner", () -> pager.getAdapter().getCount() == 6);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((EntityBean) pager.getChildAt(i).getTag()).getString("id") == null) pager.getChildAt(i).performClick();
        confirmDeal(R.string.bind_car);
        topIs(BindCarView.class);
        click(R.id.hn_btn_back);

        waitForDialog(R.id.dialog_gv).findViewById(R.id.dialog_iv_delete).performClick();
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        main.findViewById(R.id.cardaily_ll_carinspect).performClick();
        topIs(InspectTypeView.class);
        click(R.id.inspecttype_ll_card);
        confirmDeal(R.string.bind_card);
        topIs(BindDriveCardView.class);
        click(R.id.hn_btn_back);
        click(R.id.inspecttype_ll_ins);
        confirmDeal(R.string.bind_car);
        topIs(BindCarView.class);
        click(R.id.hn_btn_back);

        // a car bound without its registration and insurance dates, then the reload a binding form asks for
        addCar("豫A12345", "E12345", null, null);
        // Message 99 with "bindinfo" makes the app reload its binding data, and the wait ends once
        // the stored car info holds the new plate.
        FrameworkManager.getInstance().LSMsgCall(99, "bindinfo");
        TestSupport.waitFor("reload", () -> PrefUtils.getString(main, "carinfo", "").contains("豫A12345"));
        for (int entry : new int[]{R.id.inspecttype_ll_car, R.id.inspecttype_ll_ins}) {
            click(entry);
            cars().performItemClick(null, 1, 0);
            confirmDeal(R.string.bind_carinfo);
            assertEquals("A12345", text(topIs(BindCarView.class).getView(), R.id.bcar_et_carnum));
            click(R.id.hn_btn_back);
            click(R.id.hn_btn_back);
            topIs(InspectTypeView.class);
        }
    }

    @Test
    public void reminderWindowsAndCancelling() {
        // A licence 200 days from expiry, a seven-year-old car insured for 10 more days, and a
        // three-year-old car.
        addLicence(day(-6, 200));
        addCar("豫A12345", "E12345", day(-7, 0), day(0, 10));
        addCar("豫B23456", "E23456", day(-3, 0), day(0, 300));
        toCarLife();
        main.findViewById(R.id.cardaily_ll_carinspect).performClick();
        topIs(InspectTypeView.class);
        click(R.id.inspecttype_ll_card);
        remind("我的驾驶证", "200", "距离驾驶证有效期满还有200天");

        click(R.id.inspecttype_ll_car);
        cars().performItemClick(null, 1, 0);
        final CarInspectView due = topIs(CarInspectView.class);
        TestSupport.waitFor("info", () -> "您的年检已过期！".equals(text(due.getView(), R.id.carinspect_tv_info)));
        click(R.id.carinspect_btn);
        // A second tap cancels the reminder that the first one set.
        click(R.id.carinspect_btn);
        assertEquals("取消提醒成功", ShadowToast.getTextOfLatestToast());
        assertEquals("提醒我", text(due.getView(), R.id.carinspect_btn));
        click(R.id.hn_btn_back);
        cars().performItemClick(null, 2, 0);
        final CarInspectView free = topIs(CarInspectView.class);
        TestSupport.waitFor("info", () -> text(free.getView(), R.id.carinspect_tv_info).startsWith("距离车辆年检还有"));
        // The three-year-old car offers no reminder: the button is hidden.
        assertEquals(View.INVISIBLE, free.getView().findViewById(R.id.carinspect_btn).getVisibility());
        click(R.id.hn_btn_back);
        click(R.id.hn_btn_back);
        click(R.id.inspecttype_ll_ins);
        cars().performItemClick(null, 1, 0);
        remind("豫A12345", "10", "距离交强险到期还有10天，请及时办理");

        // Reminders are saved under the user's name. The cancelled inspection leaves no entry, and
        // each window opens 90 days before expiry and closes one day after: for the licence, day
        // 110 to day 201.
        EntityBean saved = (EntityBean) JSONSerializer.getInstance().DeSerialize(
                PrefUtils.getString(main, main.getAppData().getKckpName(), null), EntityBean.class);
        assertNull(saved.getBean("豫A12345"));
        assertWindow(saved.getBean("card"), 200 - 90, 200 + 1);
        assertWindow(saved.getBean("豫A12345ins"), 10 - 90, 10 + 1);
        restart(main);
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.dialog_tv_carno) != null) {
                assertEquals("交强险保单提醒", text(d, R.id.dialog_tv_title));
                shown++;
            }
        // After the restart only the insurance reminder shows, since its window is already open.
        assertEquals(1, shown);
    }

    static void assertWindow(EntityBean window, int fromDays, int toDays) {
        // The tolerance of 600000 ms allows ten minutes between saving and checking.
        assertEquals(CommontUtils.getDistanceDate(fromDays), window.getLong("start"), 600000);
        assertEquals(CommontUtils.getDistanceDate(toDays), window.getLong("end"), 600000);
    }

    @Test
    public void weatherTextAndForecastRows() {
        // A "high~low℃" range comes back as "low ~ high℃". Other text passes through, and empty
        // text gives null.
        assertEquals("15 ~ 26℃", WeacherDialog.getWeacherStr("26~15℃"));
        assertEquals("晴", WeacherDialog.getWeacherStr("晴"));
        assertNull(WeacherDialog.getWeacherStr(""));
        WeacherDialog dialog = new WeacherDialog(main);
        dialog.setData((EntityBean) JSONSerializer.getInstance().DeSerialize("{'currentCity':'洛阳市','weather':["
                + "{'date':'周一 03月04日','weather':'多云','temperature':'24~12℃'},"
                + "{'date':'周二','weather':'小雨','temperature':'18~10℃'}]}", EntityBean.class));
        // The first date entry is split at its space into the day and the date. No current
        // temperature is given, so that field stays empty.
        assertEquals("周一", text(dialog, R.id.weacher_tv_day));
        assertEquals("03月04日", text(dialog, R.id.weacher_tv_date));
        assertEquals("", text(dialog, R.id.weacher_tv_curtemp));
        assertEquals("12 ~ 24℃", text(dialog, R.id.weacher_tv_temp));
        GridView grid = (GridView) dialog.findViewById(R.id.weacher_gv);
        // The grid holds the days after the first, so two entries give one row.
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("周二", text(row, R.id.weacher_item_day));
        assertEquals("10 ~ 18℃", text(row, R.id.weacher_item_temp));
    }

}
