/*
 * Drives the app's accident-case screens under Robolectric against a local HTTP server. Each test
 * first builds case state through the same JSON endpoints the app calls, plus outside decisions,
 * then opens the history tile and checks what the lists and screens show. Server helpers (call,
 * newCase, decide, scenePhotos, submitCars) change cases; view helpers (waitForTop, tap, page,
 * list, row, waitForRows) read the top LFView after TestSupport lets the UI settle. A case must
 * reach its state on the server before the list reloads or a row is clicked, or the expected row
 * never appears.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kckpserver.KckpServer;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;
import quarador.phone.com.bjjt_henan.compensate.AccidentCheckView;
import quarador.phone.com.bjjt_henan.compensate.BankCardInfoView;
import quarador.phone.com.bjjt_henan.compensate.CheckLossReportView;
import quarador.phone.com.bjjt_henan.compensate.CreateAgreementView;
import quarador.phone.com.bjjt_henan.compensate.EvaluateView;
import quarador.phone.com.bjjt_henan.compensate.InsuranceReportChoiceView;
import quarador.phone.com.bjjt_henan.compensate.NewAccidentLoadPicView;
import quarador.phone.com.bjjt_henan.compensate.NewLossLoadPicView;
import quarador.phone.com.bjjt_henan.compensate.NewSelectAccidentView;
import quarador.phone.com.bjjt_henan.compensate.SingleAccidentLoadingView;
import quarador.phone.com.bjjt_henan.main.ServiceCenterView;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static quarador.phone.com.bjjt_henan.TestSupport.top;

@RunWith(RobolectricTestRunner.class)
public class MyCasesTest {
    /**
     * Image payload sent in every imagestr, ownsig and othersig field; the tests only need the
     * server to accept it.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private MainActivity main;
    private String phone;

    @Before
    public void setUp() {
        // The logged-in MainActivity from TestSupport; call takes its token, and submitCars gives
        // its phone to the first car.
        main = TestSupport.loggedInMain();
        phone = TestSupport.loggedInPhone;
    }

    /** A call of the app's server as the logged-in user, the way the accident flow makes it. */
    private JSONObject call(String path, Object... keyValues) {
        // The token goes in first, then keyValues are read as key, value pairs; e.g.
        // call("UpdateImgIsover", "appcaseno", no, "type", "1") sends {token, appcaseno: no, type:
        // "1"}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key throws
        // ClassCastException, and a repeated key, even "token", overwrites the earlier value.
        JSONObject body = new JSONObject().fluentPut("token", main.getAppData().getToken());
        for (int i = 0; i < keyValues.length; i += 2)
            body.put((String) keyValues[i], keyValues[i + 1]);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18686/kckphnapprest/" + path).openConnection();
            // Writing to the output stream turns the HttpURLConnection request into a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toJSONString().getBytes("UTF-8"));
            }
            // An HTTP error status makes getInputStream throw IOException, which the catch below
            // rethrows unchecked so test methods need no throws clause.
            try (InputStream in = c.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(KckpServer.readAll(in), "UTF-8"));
                // Any reply whose restate is not "1" fails the test, with the path and the whole
                // reply in the message.
                assertEquals(path + ": " + answer, "1", answer.getString("restate"));
                return answer;
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String newCase() {
        // Returns the appcaseno inside the data object of the kckpCreateAppCaseNo reply.
        return call("kckpCreateAppCaseNo", "areaid", "410100").getJSONObject("data").getString("appcaseno");
    }

    /** A reviewer's, insurer's or payer's decision on the case. */
    private static void decide(String no, String msgtypeAndFields) {
        // The argument is appended unencoded after msgtype=, so it can carry more query
        // parameters: "5&money1=2000&money0=0" becomes msgtype=5&money1=2000&money0=0.
        assertEquals("1", TestSupport.outside("decision?appcaseno=" + no + "&msgtype=" + msgtypeAndFields).getString("restate"));
    }

    private void scenePhotos(String no) {
        // Uploads three images with imagetype 0, 1 and 2 under type "2"; the detail test later
        // expects exactly three pictures in the grid.
        for (int t = 0; t < 3; t++)
            call("hnkckpgetuploadfile", "appcaseno", no, "type", "2", "imagetype", t, "imagestr", PNG);
        call("UpdateImgIsover", "appcaseno", no, "type", "1");
    }

    private JSONArray submitCars(String no, String disposetype, int count) {
        JSONArray cars = new JSONArray();
        // Both plates end with the case number from index 14, so the cars differ only by prefix;
        // an appcaseno shorter than 14 characters throws StringIndexOutOfBoundsException. The
        // first car, party "1", uses the logged-in phone.
        cars.add(new JSONObject().fluentPut("party", "1").fluentPut("casecarno", "豫A" + no.substring(14)).fluentPut("carownname", "张三").fluentPut("carownphone", phone));
        if (count > 1)
            cars.add(new JSONObject().fluentPut("party", "0").fluentPut("casecarno", "豫B" + no.substring(14)).fluentPut("carownname", "李四").fluentPut("carownphone", TestSupport.newPhone()));
        call("submitCaseInfor", "appcaseno", no, "disposetype", disposetype, "accidentplace", "郑州市金水路", "casecarlist", cars);
        // Returned so callers can reuse each car's plate and phone.
        return cars;
    }

    static <T extends LFView> T waitForTop(final Class<T> type) {
        // The class's simple name labels the wait; settling after it lets the screen finish
        // loading before it is cast and used.
        TestSupport.waitFor(type.getSimpleName(), () -> type.isInstance(top()));
        TestSupport.settle();
        return type.cast(top());
    }

    static void tap(int id) {
        // Looks the id up in the current top view; an id missing from that layout gives a
        // NullPointerException.
        top().getView().findViewById(id).performClick();
        TestSupport.settle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list page of a tab (dealLView: 处理中, finishLView: 已完成). */
    static View page(String tab) {
        // Reads the named field of the top view by reflection; the field must hold an LFView, or
        // the cast fails.
        return ((LFView) ReflectionHelpers.getField(top(), tab)).getView();
    }

    static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
    }

    /** The row of the case in this state (rows after the list's pull header). */
    static View row(ListView list, String state) {
        // Skips index 0 and the last index, so only case rows are checked, matching waitForRows'
        // count of rows + 2. Each row is built fresh with a null convertView; the first row whose
        // deal button carries a bean with that state wins, and null means none.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            Object bean = row.findViewById(R.id.accident_tv_deal).getTag();
            if (bean != null && state.equals(((EntityBean) bean).getString("state")))
                return row;
        }
        return null;
    }

    static void waitForRows(final ListView list, final int rows) {
        // For example, 2 rows means the adapter reports 4 items.
        TestSupport.waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows + 2);
    }

    @Test
    public void historyTileListsCasesAndContinuesOne() {
        main.findViewById(R.id.newkckp_layout_histroycase).performClick();
        waitForTop(AccidentMainView.class);
        View dealing = page("dealLView");
        final TextView empty = (TextView) dealing.findViewById(R.id.empty_tv);
        // A fresh history list shows its empty text once the first load returns nothing.
        TestSupport.waitFor("empty view", () -> empty.isShown());
        assertEquals("您没有处理中的事务", empty.getText().toString());

        // Four cases are built after the empty load: one with two cars and decision 4, one left
        // untouched, and one with decision 7. The refresh below expects two in-progress rows
        // (states "2" and "14") and one finished row.
        String two = newCase();
        submitCars(two, "1", 2);
        decide(two, "4&needtype=1");
        newCase();
        decide(newCase(), "7&casestate=0");
        // the user pulls the list down and lets go
        View pull = dealing.findViewById(R.id.pulltorefresh_listview);
        long t = SystemClock.uptimeMillis();
        // A drag at x=100 from y=10 to y=500, all stamped with the same time; the list only loads
        // the new cases after this gesture.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}})
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        ListView inProgress = list(dealing);
        waitForRows(inProgress, 2);
        assertFalse(empty.isShown());
        View twoCars = row(inProgress, "2");
        // The row labels the two parties' cars with the plates submitCars built.
        assertEquals("甲方车辆：豫A" + two.substring(14), text(twoCars, R.id.accident_tv_name));
        assertEquals("乙方车辆：豫B" + two.substring(14), text(twoCars, R.id.accident_tv_carnum));
        assertNotNull(row(inProgress, "14"));

        main.findViewById(R.id.page_rb_right).performClick();
        ListView finished = list(page("finishLView"));
        waitForRows(finished, 1);
        // Finished rows hide the layout holding the deal button.
        assertEquals(View.GONE, finished.getAdapter().getView(1, null, finished).findViewById(R.id.accident_layout_deal).getVisibility());

        main.findViewById(R.id.page_rb_left).performClick();
        // State "2" continues into the insurance choice screen.
        row(inProgress, "2").findViewById(R.id.accident_tv_deal).performClick();
        waitForTop(InsuranceReportChoiceView.class);
        // back from the insurance choice: MainActivity.backToMainView shows the case list again
        main.onBackPressed();
        waitForTop(AccidentMainView.class);
        waitForRows(list(page("dealLView")), 2);
    }

    @Test
    public void detailShowsPartiesPhotosLossPaymentAndAgreement() {
        String no = newCase();
        scenePhotos(no);
        decide(no, "1");
        JSONArray cars = submitCars(no, "1", 2);
        JSONArray signed = new JSONArray();
        // Each car owner asks for an SMS code, which TestSupport.smsCode reads back. The first car
        // gets dutytype "0" and the second "1", which the detail screens show as 全责 and 无责.
        for (int i = 0; i < 2; i++) {
            String carPhone = cars.getJSONObject(i).getString("carownphone");
            call("webreceivedatafsdx", "phone", carPhone, "type", "1");
            signed.add(new JSONObject().fluentPut("casecarno", cars.getJSONObject(i).getString("casecarno")).fluentPut("carownphone", carPhone)
                    .fluentPut("dutytype", i == 0 ? "0" : "1").fluentPut("code", TestSupport.smsCode(carPhone)));
        }
        call("kckpCreateResponImg", "appcaseno", no, "carbeans", signed, "ownsig", PNG, "othersig", PNG);
        call("submitCaseInforInscompany", "appcaseno", no, "inscomcode", "PICC", "casecarlist", cars);
        // One loss image with imagetype 12 under type "3"; the loss grid later shows it as 受损照片.
        call("hnkckpgetuploadfile", "appcaseno", no, "type", "3", "imagetype", 12, "imagestr", PNG);
        call("submitCpsImageinfor", "appcaseno", no, "imageinfo", "0");
        decide(no, "3");
        // money1=2000 is what the loss screen shows as 2000元, and cps1=1800 below becomes
        // 甲方赔偿金额为1800 元；.
        decide(no, "5&money1=2000&money0=0");
        call("kckpAgreeds", "appcaseno", no);
        call("kckpSaveBankCardInfo", "appcaseno", no, "casecar", new JSONObject().fluentPut("casecarno", "豫A" + no.substring(14)));
        decide(no, "6&cps1=1800&cps0=0");
        call("submitCpsCenterEvaluation", "appcaseno", no, "score", "5");

        main.findViewById(R.id.newkckp_layout_histroycase).performClick();
        waitForTop(AccidentMainView.class);
        main.findViewById(R.id.page_rb_right).performClick();
        ListView finished = list(page("finishLView"));
        waitForRows(finished, 1);
        // Position 1 is the first case row after the pull header.
        finished.performItemClick(null, 1, 0);
        View detail = waitForTop(AccidentDetailView.class).getView();
        assertEquals("完成", text(detail, R.id.adetail_tv_state));
        assertEquals("郑州市金水路", text(detail, R.id.adetail_tv_add));
        assertEquals("已评价", text(detail, R.id.adetail_tv_evaluate));

        tap(R.id.adetail_tv_oinfo);
        assertEquals("甲方信息 豫A" + no.substring(14) + " 全责", text(top().getView(), R.id.tv_title) + " "
                + text(top().getView(), R.id.amy_tv_carnum) + " " + text(top().getView(), R.id.amy_tv_duty));
        tap(R.id.hn_btn_back);
        tap(R.id.adetail_tv_minfo);
        assertEquals("豫B" + no.substring(14) + " 无责", text(top().getView(), R.id.aother_tv_carnum) + " " + text(top().getView(), R.id.aother_tv_duty));
        tap(R.id.hn_btn_back);

        tap(R.id.adetail_tv_responsepic);
        GridView grid = (GridView) waitForTop(AccidentPicView.class).getView().findViewById(R.id.apic_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("车辆前方照片", text(grid.getAdapter().getView(0, null, grid), R.id.apic_tv_info));
        // Opening the second picture makes the viewer show it as 2/3.
        grid.getAdapter().getView(1, null, grid).performClick();
        android.view.ViewGroup photos = (android.view.ViewGroup) waitForTop(PhotoImageView.class).getView();
        assertEquals("2/3", ((TextView) photos.getChildAt(1)).getText().toString());
        ViewPager pager = (ViewPager) photos.getChildAt(0);
        // The pager's child order need not match page order, so the shown page is found as the
        // child whose left edge equals the pager's scroll offset, after all three are laid out.
        TestSupport.waitFor("pictures laid out", () -> pager.getChildCount() == 3 && pager.getChildAt(2).getLeft() != 0);
        PhotoView shown = null;
        for (int i = 0; i < 3; i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = (PhotoView) pager.getChildAt(i);
        final PhotoView picture = shown;
        TestSupport.waitFor("picture", () -> picture.getDrawable() != null);
        // a double tap zooms the picture in
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at (100, 100), each 50 ms long, count as a double tap; the wait
        // below needs the scale to pass 1.5.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 50}, {MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_UP, 150}})
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 100, 100, 0));
        TestSupport.waitFor("zoom", () -> picture.getScale() > 1.5f);
        // Back from the viewer returns to the picture grid, not the detail screen.
        main.onBackPressed();
        waitForTop(AccidentPicView.class);
        tap(R.id.hn_btn_back);
        tap(R.id.adetail_tv_losspic);
        grid = (GridView) waitForTop(AccidentPicView.class).getView().findViewById(R.id.apic_gridview);
        assertEquals("受损照片", text(grid.getAdapter().getView(0, null, grid), R.id.apic_tv_info));
        tap(R.id.hn_btn_back);

        tap(R.id.adetail_tv_lossinfo);
        assertEquals("2000元", text(waitForTop(LossInfoView.class).getView(), R.id.linfo_tv_num));
        tap(R.id.hn_btn_back);
        tap(R.id.adetail_tv_payinfo);
        // The result area holds one TextView per payment line; the first is the first party's.
        android.view.ViewGroup paid = (android.view.ViewGroup) waitForTop(PayInfoView.class).getView().findViewById(R.id.pinfo_tv_result);
        assertEquals("甲方赔偿金额为1800 元；", ((TextView) paid.getChildAt(0)).getText().toString());
        tap(R.id.hn_btn_back);
        tap(R.id.adetail_tv_protocol);
        final WebViewLoad agreement = waitForTop(WebViewLoad.class);
        assertEquals("协议书", text(agreement.getView(), R.id.tv_title));
        // The agreement image loads asynchronously, so its drawable is polled for.
        TestSupport.waitFor("agreement image", () -> ((PhotoView) agreement.getView().findViewById(R.id.iv_one)).getDrawable() != null);
        tap(R.id.hn_btn_back);
        waitForTop(AccidentDetailView.class);
    }

    /** Continues the case from the list that MainActivity.backToMainView shows; the state's screen must open. */
    private LFView continueAs(final String state, Class<? extends LFView> screen) {
        // Goes back to the case list first, so the state's row is looked up in a freshly shown
        // list.
        main.backToMainView();
        waitForTop(AccidentMainView.class);
        final ListView dealing = list(page("dealLView"));
        // Polled because the list reloads after returning to it; the server state must already be
        // set.
        TestSupport.waitFor("case in state " + state, () -> row(dealing, state) != null);
        row(dealing, state).findViewById(R.id.accident_tv_deal).performClick();
        return waitForTop(screen);
    }

    private static int checkType(LFView view) {
        // The private int field named type is read by reflection and unboxed; a missing or
        // non-Integer value makes the call throw.
        return ReflectionHelpers.getField(view, "type");
    }

    @Test
    public void eachStateContinuesIntoItsScreen() {
        main.findViewById(R.id.newkckp_layout_histroycase).performClick();
        waitForTop(AccidentMainView.class);
        // Each server step below moves this one case to a new state, and continueAs checks the
        // screen that state opens.
        String no = newCase();
        continueAs("14", NewAccidentLoadPicView.class);
        scenePhotos(no);
        // AccidentCheckView serves several states; its type field tells them apart: 0 here, then
        // 2, 1 and 3 below.
        assertEquals(0, checkType(continueAs("7", AccidentCheckView.class)));
        decide(no, "1");
        continueAs("9", NewSelectAccidentView.class);
        submitCars(no, "2", 2);
        assertEquals(2, checkType(continueAs("1", AccidentCheckView.class)));
        decide(no, "2&duty1=0&duty0=1");
        continueAs("10", CreateAgreementView.class);
        decide(no, "4&needtype=1");
        continueAs("2", InsuranceReportChoiceView.class);
        decide(no, "3&isqualify=0");
        continueAs("13", NewLossLoadPicView.class);
        decide(no, "3");
        assertEquals(1, checkType(continueAs("8", AccidentCheckView.class)));
        decide(no, "5&money1=2000&money0=0");
        continueAs("11", CheckLossReportView.class);
        call("kckpAgreeds", "appcaseno", no);
        continueAs("12", BankCardInfoView.class);
        call("kckpSaveBankCardInfo", "appcaseno", no, "casecar", new JSONObject().fluentPut("casecarno", "豫A" + no.substring(14)));
        assertEquals(3, checkType(continueAs("3", AccidentCheckView.class)));
        decide(no, "6&cps1=1800&cps0=0");
        continueAs("4", EvaluateView.class);
        call("kckpCasenoCenterid", "appcaseno", no, "centerid", "C001");
        // After a service center is assigned, the case shows in state "19" and opens the service
        // center screen.
        continueAs("19", ServiceCenterView.class);

        // A case with one submitted car also reaches state "9", but opens
        // SingleAccidentLoadingView; the first case reached "9" before any cars and opened
        // NewSelectAccidentView.
        String single = newCase();
        submitCars(single, "1", 1);
        decide(single, "1");
        continueAs("9", SingleAccidentLoadingView.class);
    }
}
