/*
 * Robolectric tests drive a signed-in MainActivity through the car-life services: snapshot
 * reports, web pages, car records, service centres, complaints, sharing and the traffic map. setUp
 * grants permissions, signs in through TestSupport, passes the two-page guide popup and closes the
 * daily sign-in dialog, so every test starts on the home screen. The static helpers look up views
 * on the form that TestSupport.top() returns, wait on dialogs, toasts and rows through
 * TestSupport.waitFor, and build the activities the app started from their intents. app() calls
 * the server directly to create the data that the screens must then show. The map tests go through
 * map(), which builds the screen that MainActivity started for a result and waits for its location
 * fix.
 */
package quarador.phone.com.bjjt_henan.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;
import quarador.phone.com.bjjt_henan.Constant.URLConstant;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.compensate.CreateAgreementView;
import quarador.phone.com.bjjt_henan.compensate.OpenQiCheDangAnActivity;
import quarador.phone.com.bjjt_henan.myaccident.AccidentMainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quarador.phone.com.bjjt_henan.TestSupport.top;
import static quarador.phone.com.bjjt_henan.TestSupport.topIs;

/** B8 to B14: the car services a new user reaches from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PictureCamera.class)
public class CarServicesTest {

    /**
     * The home activity that setUp creates for each test; the helpers that take a MainActivity are
     * passed this one.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The permissions are granted before the activity is built, so the location and camera
        // steps run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestSupport.loggedInMain();
        // the first-run guide (two pages), then the daily sign-in prompt closed unsigned
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both guide pages are closed the same way: each time, the first child of the latest
        // popup's content view is clicked.
        for (int i = 0; i < 2; i++) {
            PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((ViewGroup) guide.getContentView()).getChildAt(0).performClick();
        }
        // The sign-in dialog is found by its grid. Its delete icon closes it without signing in,
        // which leaves the home screen free.
        dialogWith(R.id.dialog_gv).findViewById(R.id.dialog_iv_delete).performClick();
    }

    /**
     * The lookup goes through the form on top of the framework's stack, not the activity, so it
     * follows whichever screen the last click opened.
     */
    static View find(int id) {
        return top().getView().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The wait whose condition is always true is the idle step after the click.
     */
    static void click(int id) {
        find(id).performClick();
        TestSupport.waitFor("idle", () -> true);
    }

    /**
     * The helper polls until shown() finds the dialog, then returns what a fresh scan finds.
     */
    static Dialog dialogWith(final int id) {
        TestSupport.waitFor("dialog", () -> shown(id) != null);
        return shown(id);
    }

    /**
     * Every dialog ever shown is scanned, and closed ones are skipped because dialogs stack. The
     * result is the first showing dialog that holds the view, or null.
     */
    static Dialog shown(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /**
     * The wait passes once any toast with exactly this text has been shown, even if later toasts
     * came after it.
     */
    static void toast(final String text) {
        TestSupport.waitFor(text, () -> ShadowToast.showedToast(text));
    }

    /** The web page screen the app started: its title and the address its WebView was given. */
    static String[] page(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity consumes the intent, so consecutive calls to page() read the
        // started screens one by one, in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, started).setup().get();
        // The WebView has no id here, so it is found by type in the page's decor view.
        WebView web = find((ViewGroup) page.getWindow().getDecorView());
        return new String[]{text(page.getWindow().getDecorView(), R.id.tv_title), shadowOf(web).getLastLoadedUrl()};
    }

    /**
     * The search is depth-first in child order. It returns the first WebView it meets, or null
     * when the tree holds none.
     */
    static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof WebView) return (WebView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    /**
     * The "\\A" delimiter matches only the start of input, so next() returns the whole response
     * body as one token.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A call of the app's client to a path of its server, as the signed-in user. */
    static EntityBean app(MainActivity main, String method, Object... keyValues) {
        // The uid and token of the signed-in user go first. Then keyValues is read in pairs: even
        // indices are keys and odd indices are values. An array of odd length fails on keyValues[i
        // + 1].
        EntityBean bean = new EntityBean();
        bean.set("uid", main.getAppData().getKckpName());
        bean.set("token", main.getAppData().getToken());
        for (int i = 0; i < keyValues.length; i += 2) bean.set((String) keyValues[i], keyValues[i + 1]);
        // A one-element array lets the anonymous listener hand back its result.
        final EntityBean[] answer = new EntityBean[1];
        LoadDataManagerCar.getInstance(main).callService(null, main.getString(R.string.kckpServerUrl), method, bean,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    // Only a success fills the answer. After an error the wait below never sees a
                    // result.
                    public void onSuccess(String t, String m, Object result) { answer[0] = (EntityBean) result; }
                    public void onError(String t, String m, LoadDataManagerFather.ResultType type) { }
                    public void onFinished(String t, String m) { }
                });
        TestSupport.waitFor(method, () -> answer[0] != null);
        // The server's redes text becomes the failure message, and restate must equal "1".
        assertEquals(answer[0].getString("redes"), "1", answer[0].getString("restate"));
        return answer[0];
    }

    /** The user takes the photo of the grid's slot at this position. */
    static void photo(MainActivity main, final GridView grid, final int position) {
        // Photo slots exist only after the grid lays out its children, so the wait needs a child
        // at this position before the click.
        TestSupport.settle();
        TestSupport.waitFor("grid", () -> grid.getChildCount() > position);
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        TestSupport.takePhoto(main);
    }

    /** The area lookup that follows the fix has answered (its loading dialog is closed). */
    static void areaKnown() {
        // The loading dialog lives in DialogUtils' private static process_dialog, which is read
        // through reflection. The helper waits until that dialog is no longer showing.
        TestSupport.waitFor("area", () -> !ReflectionHelpers.<Dialog>getStaticField(DialogUtils.class, "process_dialog").isShowing());
    }

    /**
     * The path is read from the adapter's private lists field. A null path means the slot has no
     * photo yet.
     */
    static String path(GridView grid, int position) {
        return ReflectionHelpers.<java.util.List<EntityBean>>getField(grid.getAdapter(), "lists").get(position).getString("path");
    }

    /**
     * Checks the tab icon swap, the wrong-way report and the order in which commit rejects input
     * (photos, then plate, then the notice checkbox). A full submit returns to the selector. The
     * illegal-parking report then shows four photo slots and a prefilled road.
     */
    @Test
    public void b08SnapshotReportWithPhotosAndSubmit() {
        RadioButton tab = main.findViewById(R.id.newmain_rbtn_cardaily);
        // Index 1 of the compound drawables is the top icon. getCurrent resolves the state list to
        // the drawable in use.
        assertEquals(R.drawable.tab_cardaily_off, shadowOf(tab.getCompoundDrawables()[1].getCurrent()).getCreatedFromResId());
        tab.performClick();
        assertEquals(R.drawable.tab_cardaily_on, shadowOf(tab.getCompoundDrawables()[1].getCurrent()).getCreatedFromResId());
        main.findViewById(R.id.cardaily_ll_snapshot).performClick();
        topIs(PeccancySelectView.class);
        click(R.id.snapshot_ll_reverse);
        topIs(PeccancyReportView.class);
        assertEquals("逆行", text(top().getView(), R.id.tv_title));
        // The address arrives asynchronously from the location fix, so the test waits for text
        // before it compares.
        TestSupport.waitFor("address", () -> text(top().getView(), R.id.report_tv_address).length() > 0);
        assertEquals("河南省郑州市中原区中原中路", text(top().getView(), R.id.report_tv_address));
        areaKnown();

        // The first commit has no photos, so the photo check is the first to fire.
        click(R.id.report_btn_commit);
        toast("请完善违法照片！");

        final GridView grid = (GridView) find(R.id.report_gv);
        // Two slots at first. Filling the last slot appends another empty one, which is why the
        // count grows to 3 after the second photo.
        assertEquals(2, grid.getAdapter().getCount());
        photo(main, grid, 0);
        TestSupport.waitFor("first photo", () -> path(grid, 0) != null);
        photo(main, grid, 1);
        TestSupport.waitFor("added photo", () -> grid.getAdapter().getCount() == 3 && path(grid, 1) != null);

        ((EditText) find(R.id.report_et_carnum)).setText("12");
        click(R.id.report_btn_commit);
        toast("请输入合法的车牌号码！");
        ((EditText) find(R.id.report_et_carnum)).setText("a12345");
        click(R.id.report_btn_commit);
        toast("请同意随手拍举报须知！");
        ((CheckBox) find(R.id.report_cbox)).setChecked(true);
        click(R.id.report_btn_commit);
        // The report button in the confirm dialog submits, and afterwards the selector is back on
        // top.
        dialogWith(R.id.dialog_btn_report).findViewById(R.id.dialog_btn_report).performClick();
        topIs(PeccancySelectView.class);

        // 违章停车: four required photos and the road, filled from the fix
        click(R.id.snapshot_ll_stop);
        topIs(PeccancyReportView.class);
        TestSupport.waitFor("road", () -> text(top().getView(), R.id.report_et_road).length() > 0);
        // The road field is filled with the same text as the address label.
        assertEquals(text(top().getView(), R.id.report_tv_address), text(top().getView(), R.id.report_et_road));
        assertEquals(4, ((GridView) find(R.id.report_gv)).getAdapter().getCount());
    }

    /**
     * Checks the web pages opened from the car-life and accident tabs: their titles and loaded
     * addresses. The valuation explanation dialog appears on the first tap only.
     */
    @Test
    public void b09PoliceRadioCarValuationAndDemoPages() {
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        main.findViewById(R.id.cardaily_ll_policevoice).performClick();
        // page() returns the title and the address that the WebView loaded, in that order.
        String[] radio = page(main, UserGuideActivity.class);
        assertEquals(main.getString(R.string.police_radio), radio[0]);
        assertEquals("https://jingguang.kuaizhan.com", radio[1]);

        // the valuation is explained once, then opened at once
        main.findViewById(R.id.cardaily_ll_carassess).performClick();
        Dialog explain = dialogWith(R.id.dialog_tv_carno);
        assertEquals(main.getString(R.string.carassess_detail), text(explain.getWindow().getDecorView(), R.id.dialog_tv_carno));
        explain.findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("https://www.che300.com/kckp", page(main, UserGuideActivity.class)[1]);
        // The second tap opens the page directly. page() consumes the next started activity, so no
        // dialog stands in between.
        main.findViewById(R.id.cardaily_ll_carassess).performClick();
        assertEquals(main.getString(R.string.car_assess), page(main, UserGuideActivity.class)[0]);

        main.findViewById(R.id.newmain_rbtn_kckp).performClick();
        main.findViewById(R.id.newkckp_layout_operation).performClick();
        topIs(ActionDemoView.class);
        click(R.id.demo_llayout_consult);
        assertEquals("http://www.rabbitpre.com/m/q6RBJ3Y", page(main, UserGuideActivity.class)[1]);
        click(R.id.demo_llayout_police);
        String[] police = page(main, UserGuideActivity.class);
        assertEquals(main.getString(R.string.police_resp), police[0]);
        assertEquals("http://www.rabbitpre.com/m/FRQuaaqqg", police[1]);
    }

    /**
     * The records page is fetched over HTTP twice. It is empty for a new user and lists each car
     * added afterwards through the server.
     */
    @Test
    public void b10CarRecordsPageListsTheUsersCars() throws Exception {
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        main.findViewById(R.id.ll_qiCheDangAn).performClick();
        TestSupport.waitFor("page", () -> shadowOf(main).peekNextStartedActivity() != null);
        String[] records = page(main, OpenQiCheDangAnActivity.class);
        assertEquals("奇车档案", records[0]);
        assertTrue(records[1], records[1].startsWith(main.getString(R.string.kckpupdateUrl)));
        assertTrue(get(records[1]).contains("暂无车辆档案"));
        // The insurer pair is optional: the second car is added without it.
        app(main, URLConstant.ADD_ACCCARHEN, "carnum", "豫A12345", "frameno", "LSVAA4182E2123456", "inscomcode", "PICC");
        app(main, URLConstant.ADD_ACCCARHEN, "carnum", "豫B67890", "frameno", "LFV2A21K5D4067890");
        String page = get(records[1]);
        assertTrue(page, page.contains("豫A12345 车架号 LSVAA4182E2123456") && page.contains("豫B67890 车架号 LFV2A21K5D4067890"));
    }

    /**
     * The id names a PullToRefreshListView; the rows live in the ListView that it wraps.
     */
    static ListView list(int id) {
        return ((PullToRefreshListView) find(id)).getRefreshableView();
    }

    /** The view of the list's row at this position, once the row is shown. */
    static View row(final AbsListView list, final int position, final int id) {
        TestSupport.waitFor("row " + position, () -> list.getChildCount() > position
                && list.getChildAt(position).findViewById(id) != null);
        return list.getChildAt(position).findViewById(id);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    /**
     * One car entry of a case: the plate, the owner's phone, an owner label built from the party
     * number, the party flag ("1" or "0") and dutytype "0".
     */
    static EntityBean car(String carno, String phone, String party) {
        EntityBean car = new EntityBean();
        car.set("casecarno", carno);
        car.set("carownphone", phone);
        car.set("carownname", "车主" + party);
        car.set("party", party);
        car.set("dutytype", "0");
        return car;
    }

    /**
     * A two-car case is created through the server and reopened from the case history. The test
     * checks the centres sorted by distance and then by rating, a centre's comments, and
     * navigation. The back button finishes the step, and the server then records the centre and
     * the new case state.
     */
    @Test
    public void b11ServiceCentresCommentsAndBinding() {
        // a two-car case waiting for its agreement, continued from the case history
        String no = app(main, URLConstant.KCKPCREATEAPPCASENO, "areaid", "410100").getBean("data").getString("appcaseno");
        // The plate is built from the last five characters of the case number: a number ending in
        // 12345 gives 豫A12345. The second car drops the first two characters and prefixes 豫B,
        // giving 豫B12345.
        String plate = "豫A" + no.substring(no.length() - 5);
        app(main, URLConstant.SUBMITCASEINFOR, "appcaseno", no, "disposetype", "1", "casecarlist",
                new EntityBean[]{car(plate, TestSupport.loggedInPhone, "1"), car("豫B" + plate.substring(2), TestSupport.newPhone(), "0")});
        main.findViewById(R.id.newkckp_layout_histroycase).performClick();
        topIs(AccidentMainView.class);
        row(list(R.id.pulltorefresh_listview), 1, R.id.accident_tv_deal).performClick();
        topIs(CreateAgreementView.class);
        click(R.id.bt_createappointmen2);

        // nearest first, then by rating
        topIs(ServiceCenterView.class);
        final ListView centres = list(R.id.scenter_lv);
        assertEquals("郑州市二七区快处快赔服务中心", rowText(centres, 1, R.id.scenter_item_tv_name));
        assertEquals("郑州市金水区快处快赔服务中心", rowText(centres, 2, R.id.scenter_item_tv_name));
        click(R.id.scenter_layout_rate);
        TestSupport.waitFor("by rating", () -> rowText(centres, 1, R.id.scenter_item_tv_name).contains("郑东新区"));
        assertEquals("郑州市金水区快处快赔服务中心", rowText(centres, 2, R.id.scenter_item_tv_name));
        // The item click picks the centre shown at index 2, which after the rating sort is the
        // Jinshui centre.
        centres.performItemClick(centres.getChildAt(2), 2, 2);

        topIs(ServiceCenterDetailView.class);
        assertEquals("2条评论", text(top().getView(), R.id.centerdetail_tv_count));
        assertEquals("0371-65550001", text(top().getView(), R.id.centerdetail_tv_phone));
        click(R.id.centerdetail_tv_count);
        topIs(CommentView.class);
        assertEquals("处理很快，工作人员态度好", rowText(list(R.id.comment_lv), 1, R.id.comment_tv_content));
        assertEquals("定损合理，等待时间稍长", rowText(list(R.id.comment_lv), 2, R.id.comment_tv_content));
        click(R.id.hn_btn_back);

        topIs(ServiceCenterDetailView.class);
        // The detail screen hides its back button until navigation has been confirmed.
        assertEquals(View.GONE, find(R.id.centerdetail_btn_back).getVisibility());
        click(R.id.centerdetail_btn_nav);
        dialogWith(R.id.dialog_layout_confirm).findViewById(R.id.dialog_layout_confirm).performClick();
        TestSupport.waitFor("navigation", () -> find(R.id.centerdetail_btn_back).getVisibility() == View.VISIBLE);
        assertEquals("baidumap://map/navi?location=34.7806,113.6836", shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.centerdetail_btn_back);
        toast("完成成功！");
        topIs(CreateAgreementView.class);
        // TestSupport.outside reads the case from the server, so the assertions check the stored
        // centre id and state, not what the screen shows.
        JSONObject kase = TestSupport.outside("case?appcaseno=" + no).getJSONObject("data");
        assertEquals("C001", kase.getString("centerid"));
        assertEquals("19", kase.getString("state"));
    }

    /** B12: nothing in the app opens the complaint form; it is shown here as the app shows its forms. */
    @Test
    public void b12ComplaintNeedsATypeAndKeepsItsReasons() {
        // The complaint form is pushed directly, and the submit is tried with no type chosen. Two
        // types are then picked and a note is written. The stored complaint joins the reasons of
        // both picked types with a comma.
        FrameworkManager.getInstance().showNewForm(main, new ComplainView(main));
        click(R.id.complain_btn);
        toast("请选择投诉类型");
        ListView types = (ListView) find(R.id.complain_listview);
        types.performItemClick(row(types, 0, R.id.checktv1), 0, 0);
        types.performItemClick(row(types, 1, R.id.checktv1), 1, 1);
        ((EditText) find(R.id.complain_edittext)).setText("等了很久");
        click(R.id.complain_btn);
        toast("提交成功，感谢您的反馈");
        topIs(NewMainView.class);
        // The suggestion list is read back from the server, and its first entry is the complaint
        // just sent.
        EntityBean kept = app(main, "kckphnapprest/appGetAllSuggetlist").getBeans("data")[0];
        assertEquals("交警审核事故照片用时过长，交警未向我推荐快处快赔", kept.getString("complaintreason"));
        assertEquals("等了很久", kept.getString("suggestion"));
    }

    /**
     * The search is recursive: it is true when the view, or any descendant, is a TextView (buttons
     * and edit texts included) showing exactly this text.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * The Address fills country, province, city and a code; its last two parts stay empty.
     */
    static BDLocation fix(double lat, double lon, String province, String city, String code) {
        BDLocation fix = new BDLocation();
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAddr(new Address("中国", province, city, code, "", ""));
        return fix;
    }

    /** Snapshots are taken in Henan only; a place with no accident in the last hour gets the notice instead. */
    @Test
    public void placesOutsideTheServiceAreas() {
        // The current static mock location is saved here so that the finally block can put it back
        // for the other tests.
        Object zhengzhou = ReflectionHelpers.getStaticField(LocationClient.class, "mockLocation");
        try {
            // A fix in Beijing: the address label shows the province and the city, and a tap on a
            // photo slot only shows the location-pending toast and starts no camera.
            LocationClient.setMockLocation(fix(39.915, 116.404, "北京市", "北京市", "131"));
            main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
            main.findViewById(R.id.cardaily_ll_snapshot).performClick();
            topIs(PeccancySelectView.class);
            click(R.id.snapshot_ll_light);
            TestSupport.waitFor("address", () -> text(top().getView(), R.id.report_tv_address).length() > 0);
            assertEquals("北京市北京市", text(top().getView(), R.id.report_tv_address));
            areaKnown();
            GridView grid = (GridView) find(R.id.report_gv);
            grid.performItemClick(row(grid, 0, R.id.picture_iv), 0, 0);
            toast("正在获取定位中，请稍后。。。");
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            click(R.id.hn_btn_back);

            // A fix in Luoyang: the accident notice opens the map, and the notice dialog appears
            // instead of markers.
            LocationClient.setMockLocation(fix(34.62, 112.45, "河南省", "洛阳市", "153"));
            main.findViewById(R.id.cardaily_iv_accnotify).performClick();
            map(main);
            TestSupport.waitFor("notice", () -> ShadowDialog.getLatestDialog().isShowing()
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "附近1小时之内暂无事故"));
        } finally {
            LocationClient.setMockLocation((BDLocation) zhengzhou);
        }
    }

    /**
     * The recommendation screen shows a code image and four share targets. The first target ends
     * with a failure toast, and the third shows a second toast of any text.
     */
    @Test
    public void b13RecommendShowsTheCodeAndShares() {
        main.findViewById(R.id.newmain_rbtn_my).performClick();
        main.findViewById(R.id.pinfo_layout_share).performClick();
        topIs(RecommendView.class);
        assertNotNull(find(R.id.recommend_iv_code).getBackground());
        final GridView grid = (GridView) find(R.id.recommend_gv);
        TestSupport.waitFor("share grid", () -> grid.getChildCount() == 4);
        assertEquals("微信", text(grid.getChildAt(0), R.id.share_item_tv));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        toast("分享失败");
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        TestSupport.waitFor("second share", () -> ShadowToast.shownToastCount() >= 2);
    }

    /** The map screen TravelServiceView started for its result. */
    static TrafficMapActivity map(MainActivity main) {
        // peek leaves the intent in place; the next line consumes it.
        TestSupport.waitFor("map screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        final TrafficMapActivity map = Robolectric.buildActivity(TrafficMapActivity.class, started).setup().get();
        // The map counts as ready once BaiduMap holds location data from the fix.
        TestSupport.waitFor("fix", () -> ((MapView) map.findViewById(R.id.bmapView)).getMap().getLocationData() != null);
        return map;
    }

    /** The user moves the marker to the middle of the map and taps it. */
    static void tap(TrafficMapActivity map, Marker marker) {
        // The marker is centred first, so the touch can use the view's middle. In a 480 by 800
        // view the tap lands at (240, 398), 2 px above the centre. The down event comes at 0 ms
        // and the up event at 10 ms.
        MapView view = (MapView) map.findViewById(R.id.bmapView);
        view.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Overlays are indexed in the order they were added. The wait needs at least index + 1 of
     * them.
     */
    static Marker marker(TrafficMapActivity map, final int index) {
        final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        TestSupport.waitFor("markers", () -> baiduMap.getOverlays().size() > index);
        return (Marker) baiduMap.getOverlays().get(index);
    }

    /**
     * Three map uses: a route to a place picked from the suggestions, charging stations with
     * navigation to one of them, and accident markers from a photo uploaded through the server
     * just before.
     */
    @Test
    public void b14TrafficMapRoutesAccidentsAndCharging() {
        // route from my position to a place the suggestions offer, then the hand-off to a navigation app
        main.findViewById(R.id.newkckp_layout_traffic).performClick();
        topIs(TravelServiceView.class);
        TrafficMapActivity map = map(main);
        assertEquals("交通状况", text(map.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("我的位置", text(map.getWindow().getDecorView(), R.id.traffic_tv_start));
        map.findViewById(R.id.traffic_tv_end).performClick();
        ((EditText) map.findViewById(R.id.traffic_et_search)).setText("郑州东");
        final ListView places = (ListView) map.findViewById(R.id.traffic_lv_search);
        TestSupport.waitFor("suggestions", () -> places.getAdapter().getCount() == 2);
        places.performItemClick(row(places, 0, R.id.keyresult_tv_name), 0, 0);
        assertEquals("郑州东站", text(map.getWindow().getDecorView(), R.id.traffic_tv_end));
        final View routes = map.findViewById(R.id.traffic_layout_nav);
        TestSupport.waitFor("routes", () -> routes.getVisibility() == View.VISIBLE);
        map.findViewById(R.id.traffic_tv_nav).performClick();
        assertEquals("baidumap://map/navi?location=34.7644,113.7794", shadowOf(map).getNextStartedActivity().getDataString());
        map.findViewById(R.id.hn_btn_back).performClick();
        // The map's result is handed to MainActivity by hand, through the shadow, before the home
        // screen is checked.
        shadowOf(main).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        topIs(NewMainView.class);

        // charging stations within 10 km of the fix, nearest first
        main.findViewById(R.id.newmain_rbtn_cardaily).performClick();
        main.findViewById(R.id.cardaily_ll_charge).performClick();
        map = map(main);
        assertEquals("附近充电站", text(map.getWindow().getDecorView(), R.id.tv_title));
        // The wait for the overlay at index 2 comes first; the count is then asserted to be
        // exactly 3.
        marker(map, 2);
        assertEquals(3, ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().size());
        tap(map, marker(map, 1));
        assertEquals("国家电网秦岭路充电站", text(map.findViewById(R.id.bmapView), R.id.overlay_name));
        map.findViewById(R.id.overlay_btn_confirm).performClick();
        assertEquals("baidumap://map/navi?location=34.764,113.6102", shadowOf(map).getNextStartedActivity().getDataString());
        map.finish();

        // accidents photographed in the last hour nearby
        String no = app(main, URLConstant.KCKPCREATEAPPCASENO, "areaid", "410100").getBean("data").getString("appcaseno");
        // An accident photo is uploaded with its coordinates and address, so the notice map has a
        // recent accident to mark.
        app(main, "kckphnapprest/hnkckpgetuploadfile", "appcaseno", no, "type", "1", "imagetype", "0", "imagestr",
                "iVBORw0KGgo=", "imagelat", "34.7555", "imagelon", "113.6055", "imageaddress", "中原区中原中路1号");
        main.findViewById(R.id.cardaily_iv_accnotify).performClick();
        map = map(main);
        assertEquals("郑州市", text(map.getWindow().getDecorView(), R.id.tv_register));
        Marker accident = null;
        // The loop has no upper bound: marker() waits for each next index, so it stops only when a
        // marker sits at latitude 34.7555.
        for (int i = 0; accident == null; i++)
            if (marker(map, i).getPosition().latitude == 34.7555) accident = marker(map, i);
        tap(map, accident);
        assertEquals("近1小时之内", text(map.findViewById(R.id.bmapView), R.id.overlay_name));
        assertEquals("中原区中原中路1号", text(map.findViewById(R.id.bmapView), R.id.overlay_add));
    }
}
