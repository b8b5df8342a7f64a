/*
 * Robolectric tests of the native Baidu map pages: route search, charging stations, nearby
 * accidents and claim centres. Pages get their data through a "jsonString" intent extra, and their
 * results are read back as map overlays and as the text of views. Marker extra info carries the
 * fields the tests compare. The expected names and distances assume the location fix named in the
 * class comment, so changing that fix changes which entries fall within range.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** F4 the native map pages on the Baidu stand-in, with its default fix in Zhengzhou (34.75, 113.60). */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    /**
     * Builds the page with the optional JSON extra and idles the main looper so work posted during
     * setup, such as a location fix or a search, has landed before any check. A null json leaves
     * the extra out.
     */
    private static <T extends Activity> T open(Class<T> page, String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        if (json != null) {
            intent.putExtra("jsonString", json);
        }
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The overlays currently on the page's map, in the order the map keeps them.
     */
    private static List<Overlay> overlays(Activity page) {
        return ((MapView) page.findViewById(R.id.bmapView)).getMap().getOverlays();
    }

    /**
     * Collects one extra-info value per Marker in overlay order and skips other overlays such as
     * route polylines. This is why the tests can compare ordered lists.
     */
    private static List<String> marked(Activity page, String key) {
        List<String> values = new ArrayList<>();
        for (Overlay overlay : overlays(page)) {
            if (overlay instanceof Marker) {
                values.add(overlay.getExtraInfo().getString(key));
            }
        }
        return values;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Drives the route page: start field, tapping the end field, typing a place, picking the one
     * suggestion, then checking the drawn route and its summary, and clearing it.
     */
    @Test
    public void locationPageSuggestsPlacesOfTheFixCityAndPlansTheDrive() {
        ActivityController<MapLocationActivity> opened = Robolectric.buildActivity(MapLocationActivity.class).setup();
        MapLocationActivity page = opened.get();
        ShadowLooper.idleMainLooper();
        assertEquals("我的位置", text(page.getWindow().getDecorView(), R.id.traffic_tv_start));
        page.findViewById(R.id.traffic_tv_end).performClick();
        // Tapping the end field opens the search panel.
        assertEquals(View.VISIBLE, page.findViewById(R.id.traffic_llayout_search).getVisibility());

        ((EditText) page.findViewById(R.id.traffic_et_search)).setText("火车站");
        // Suggestions arrive through posted work, so the looper must idle before the list is read.
        ShadowLooper.idleMainLooper();
        ListView suggestions = page.findViewById(R.id.traffic_lv_search);
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("郑州火车站", suggestions.getAdapter().getItem(0));
        // Clicking the first row by position picks the suggestion as a user tap would.
        suggestions.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, page.findViewById(R.id.traffic_llayout_search).getVisibility());
        assertEquals("郑州火车站", text(page.getWindow().getDecorView(), R.id.traffic_tv_end));
        assertEquals(View.VISIBLE, page.findViewById(R.id.traffic_layout_nav).getVisibility());
        GridView lines = page.findViewById(R.id.traffic_gv_lines);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("方案1", text(line, R.id.navlines_tv_type));
        assertEquals("5.9公里", text(line, R.id.navlines_tv_distance));
        assertEquals("10分钟", text(line, R.id.navlines_tv_time));
        // The route is drawn as the first overlay, ahead of any markers.
        assertTrue(overlays(page).get(0) instanceof Polyline);

        page.findViewById(R.id.traffic_btn_clear).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.traffic_layout_nav).getVisibility());
        // Clearing removes every overlay, not only the route.
        assertTrue(overlays(page).isEmpty());

        // a suggestion still on its way when the page closes reaches no list
        page.findViewById(R.id.traffic_tv_end).performClick();
        ((EditText) page.findViewById(R.id.traffic_et_search)).setText("郑州东站");
        // Destroying the page before idling means any suggestion still posted would land after the
        // page is gone.
        opened.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // The list reference is kept from before the page was destroyed, so this checks that no
        // late result refilled it.
        assertEquals(0, suggestions.getAdapter().getCount());
    }

    @Test
    public void chargingPageMarksTheStationsWithinTenKilometres() {
        // Opens the page with no JSON, so the stations come from the page's own search around the
        // fix.
        MapChargingActivity page = open(MapChargingActivity.class, null);
        assertEquals("附近充电站", text(page.getWindow().getDecorView(), R.id.tv_title));
        // Expects exactly these three stations, in this order, as marker names.
        assertEquals(Arrays.asList("国家电网中原万达充电站", "国家电网秦岭路充电站", "国家电网碧沙岗充电站"), marked(page, "name"));
    }

    @Test
    public void aroundAccidentPageMarksTheAccidentsOfItsJsonAndShowsTheFixCity() {
        // Two accidents a little northeast of the fix; each is expected to become one marker, in
        // the JSON's order.
        MapAroundAccidentActivity page = open(MapAroundAccidentActivity.class, "{\"data\":["
                + "{\"imagelat\":\"34.7600\",\"imagelon\":\"113.6200\",\"createtime\":\"2024-05-01 10:00:00\",\"imageaddress\":\"中原区建设西路\"},"
                + "{\"imagelat\":\"34.7700\",\"imagelon\":\"113.6400\",\"createtime\":\"2024-05-01 10:20:00\",\"imageaddress\":\"金水区农业路\"}]}");
        assertEquals(Arrays.asList("中原区建设西路", "金水区农业路"), marked(page, "imageaddress"));
        // The register view must show the fix's city and be visible.
        assertEquals("郑州市", text(page.getWindow().getDecorView(), R.id.tv_register));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_register).getVisibility());
    }

    @Test
    public void aroundAccidentPageWithoutDataShowsThePictureDialogInstead() {
        // JSON without a data array takes the no-data path.
        MapAroundAccidentActivity page = open(MapAroundAccidentActivity.class, "{\"redes\":\"无数据\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing, and no overlay may be drawn.
        assertTrue(dialog.isShowing());
        assertTrue(overlays(page).isEmpty());
    }

    @Test
    public void searchPageMarksOnlyCentresWithinTenKilometresAndATapShowsTheCentre() {
        // Here gisp_x holds the latitude and gisp_y the longitude. The first centre sits at the
        // fix itself, and the second lies roughly a hundred kilometres away, so only the first is
        // expected to be marked.
        MapSearchActivity page = open(MapSearchActivity.class, "{\"data\":["
                + "{\"gisp_x\":\"34.75\",\"gisp_y\":\"113.60\",\"centername\":\"中原理赔中心\",\"centeraddress\":\"中原区中原中路\",\"centerphone\":\"0371-1234567\"},"
                + "{\"gisp_x\":\"34.5618\",\"gisp_y\":\"112.4812\",\"centername\":\"洛阳理赔中心\",\"centeraddress\":\"洛龙区\",\"centerphone\":\"0379-7654321\"}]}");
        assertEquals(Arrays.asList("中原理赔中心"), marked(page, "centername"));

        MapView map = page.findViewById(R.id.bmapView);
        // The map needs a laid-out size so that the tap coordinates below land on it.
        assertTrue(map.getWidth() > 0);
        // Taps just above the map's centre, where the test expects the marker of the centre at the
        // fix to be hit.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 4;
        // A down at time 0 and an up 10 ms later at the same point form a short tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The info views are looked up under the map view itself, where the tapped marker's
        // details are expected to appear.
        assertEquals("中原理赔中心", text(map, R.id.overlay_name));
        assertEquals("中原区中原中路", text(map, R.id.overlay_add));
        assertEquals("电话：0371-1234567", text(map, R.id.overlay_phone));
        // The tap must show details without closing the page.
        assertFalse(page.isFinishing());
    }
}
