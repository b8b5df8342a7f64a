/*
 * Drives the app's start screens and its Weex page under Robolectric, calling Weex module methods
 * as the page's JS would. Checks are made on the intents, toasts, dialogs, permissions, files and
 * preferences that result. The helpers call and js reach modules through the page's own
 * WXSDKInstance. The helper release publishes versions on the release desk through
 * TestSupport.outside, and TestSupport.waitFor polls for work that finishes off the main thread.
 * Tests share Robolectric's latest-dialog and latest-toast records, so some of them reset those
 * records or remember the previous dialog before acting. Desk entries a test changes are set back
 * in finally blocks so later tests are not offered them.
 */
package quarador.phone.com.bjjt_henan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.kckpicomet.KckpIcometModule;
import com.quarador.kckppicture.KckpTakePictureModule;
import com.quarador.kckpsound.KckpSoundModule;
import com.quarador.qqandweixin.login.FatherWXEntryActivity;
import com.quarador.qqandweixin.login.QQLogin;
import com.quarador.qqandweixin.login.WXBroadCastReceiver;
import com.quarador.qqandweixin.module.ShareModule;
import com.quarador.qqandweixin.share.ShareAppActivity;
import com.quarador.signature.KckpSignatureModule;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.weex.app.FirstQuaradorWeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import quarador.phone.com.baidulib.baidu.MapModule;
import quarador.phone.com.bjjt_henan.NativePage.MapAroundAccidentActivity;
import quarador.phone.com.bjjt_henan.NativePage.MapChargingActivity;
import quarador.phone.com.bjjt_henan.NativePage.MapLocationActivity;
import quarador.phone.com.bjjt_henan.NativePage.MapSearchActivity;
import quarador.phone.com.bjjt_henan.compensate.SignatureActivity;
import quarador.phone.com.bjjt_henan.moudle.KckpUtilModule;
import quarador.phone.com.bjjt_henan.moudle.UserInfoModule;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;
import quarador.phone.com.bjjt_henan.wxapi.WXEntryActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1 Weex start, F2/F3 modules, F5/F6 sharing and sign-in answers, F7 signature, F8 module registry. */
@RunWith(RobolectricTestRunner.class)
public class WeexShellTest {

    /**
     * Application context, used for system services, the package manager, the files directory and
     * shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The Weex page the host opens, with the page's own module instances. */
    private static FirstQuaradorWeexActivity weexPage() {
        // setup() takes the activity through create, start and resume, so the page has loaded
        // dist/Start.js and created its Weex instance before it is returned.
        return Robolectric.buildActivity(FirstQuaradorWeexActivity.class,
                new Intent().putExtra("bundleUrl", "dist/Start.js")).setup().get();
    }

    /** Calls moduleName.method(args) on the page's own Weex instance, as its JS does. */
    private static void call(Activity page, String module, String method, Object... args) throws Exception {
        // The private field name "mInstance" is read reflectively; renaming it in the activity
        // breaks every module test.
        WXSDKInstance instance = ReflectionHelpers.getField(page, "mInstance");
        // Dispatches through the Weex engine as the JS bridge does, so the module instance bound
        // to this page handles the call.
        WXSDKEngine.callModuleMethod(instance, module, method, args);
    }

    /** The same with a callback last; returns what the callback got. */
    private static Object js(Activity page, String module, String method, Object... args) throws Exception {
        // The sentinel "no answer" separates a callback that never ran from one that was handed
        // null, which emptyPasswordGivesNullBothWays relies on.
        final Object[] answer = {"no answer"};
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        // The callback goes last because module methods take their JSCallback after the other
        // arguments. answer[0] is read right after the call, so only callbacks that run
        // synchronously are seen.
        all[args.length] = (JSCallback) data -> answer[0] = data;
        call(page, module, method, all);
        return answer[0];
    }

    private static String component(Intent intent) {
        // Only for explicit intents; an implicit intent has a null component and this would throw
        // a NullPointerException.
        return intent.getComponent().getClassName();
    }

    /** The release desk of the server replacement publishes a new version of an app. */
    private static void release(String appname, String version, String remarks, String apk) throws Exception {
        // The remarks are URL-encoded because they carry Chinese text and punctuation. A restate
        // of "1" is taken as the desk accepting the release.
        assertEquals("1", TestSupport.outside("release?appname=" + appname + "&appversion=" + version + "&remarks="
                + URLEncoder.encode(remarks, "UTF-8") + "&upgrade=0&apk=" + apk).getString("restate"));
    }

    private static String text(Object root, int id) {
        // root must be an Activity or a Dialog; anything else is cast to Dialog and throws.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** What the server's update offer shows, once it has come. */
    private static String upgradeOffer(final Dialog before) {
        // The wait ends only when a dialog other than before is the latest and has the remark
        // view, so an older dialog such as the consent prompt is never read as the offer.
        TestSupport.waitFor("the upgrade offer", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_tv_remark) != null);
        return text(ShadowDialog.getLatestDialog(), R.id.upgrade_tv_remark);
    }

    @Test
    public void firstActivityAsksConsentOpensBothPagesAndAgreeingStartsWeexWhoseUpdateCheckReachesTheServer() throws Exception {
        // Version 2 is published before the start, so the update check that the Weex page runs
        // later finds it.
        release("HNJT_HENAN_Android", "2", "新版本：修复已知问题", "kckphenan.apk");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, new Intent(app, FirstActivity.class)).setup().get();
        assertEquals("1.0", text(first, R.id.splash_tv_version));
        PromptDialog consent = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("温馨提示", text(consent, R.id.dialog_tv_title));

        // The consent text is a Spanned with clickable spans; links[0] and links[1] are expected
        // to cover the agreement and privacy titles in that order.
        Spanned info = (Spanned) consent.getInfoTV().getText();
        ClickableSpan[] links = info.getSpans(0, info.length(), ClickableSpan.class);
        String[][] pages = {{"《用户协议》", "用户协议", "yhxy.html"}, {"《隐私政策》", "隐私政策", "yszc.html"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(pages[i][0], info.subSequence(info.getSpanStart(links[i]), info.getSpanEnd(links[i])).toString());
            links[i].onClick(consent.getInfoTV());
            // Each link click starts SecurityActivity from the first activity. That intent is
            // built so the title and the asset page loaded into its WebView can be checked.
            SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
            assertEquals(pages[i][1], text(security, R.id.tv_title));
            assertEquals("file:///android_asset/" + pages[i][2],
                    shadowOf((WebView) security.findViewById(R.id.security_webview)).getLastLoadedUrl());
        }

        consent.findViewById(R.id.dialog_layout_confirm).performClick();
        // Idling three seconds runs any delayed posts from the confirm click before the finish and
        // the next intent are checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(first.isFinishing());
        Intent weex = shadowOf(first).getNextStartedActivity();
        assertEquals(FirstQuaradorWeexActivity.class.getName(), component(weex));
        assertEquals("dist/Start.js", weex.getStringExtra("bundleUrl"));
        // Building the Weex page triggers its update check. upgradeOffer is given the consent
        // dialog so only a later dialog counts as the offer.
        Robolectric.buildActivity(FirstQuaradorWeexActivity.class, weex).setup();
        assertEquals("新版本：修复已知问题", upgradeOffer(consent));

        // a Weex package cut off on its way replaces no page; a whole one is unpacked and its version kept
        StringBuilder page = new StringBuilder();
        Random random = new Random(3);
        while (page.length() < 6000) {
            page.append((char) ('a' + random.nextInt(26)));
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(whole)) {
            zip.putNextEntry(new ZipEntry("dist/a.js"));
            zip.write("new A".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("dist/b.js"));
            zip.write(page.toString().getBytes("UTF-8"));
        }
        // The package is expected to unpack under the app's files directory at weex/dist.
        File unpacked = new File(app.getFilesDir(), "weex/dist");
        try {
            // a.js lies wholly inside the kept half, so its absence shows that nothing from the
            // truncated version 26 was written.
            unpackWeex(weex, "26", Arrays.copyOf(whole.toByteArray(), whole.size() / 2));
            assertFalse(new File(unpacked, "a.js").exists());
            unpackWeex(weex, "27", whole.toByteArray());
            assertEquals("new A", new String(Files.readAllBytes(new File(unpacked, "a.js").toPath()), "UTF-8"));
            assertEquals(page.toString(), new String(Files.readAllBytes(new File(unpacked, "b.js").toPath()), "UTF-8"));
            // After the complete package, the version 27 is stored under weexAssetZipVersionKey in
            // the "weex" preferences.
            assertEquals(27, app.getSharedPreferences("weex", Context.MODE_PRIVATE).getInt("weexAssetZipVersionKey", 0));
        } finally {
            // Setting the Weex package back to version 1 keeps later tests from downloading this
            // one.
            TestSupport.outside("release?appname=HNJT_MYAPP_Weex&appversion=1");
        }
    }

    /** Publishes a Weex package and opens the Weex page as the start does, until the package's download has ended. */
    private static void unpackWeex(Intent start, String version, byte[] zip) throws Exception {
        // The zip travels as Base64, then URL-encoded because Base64 can contain +, / and =.
        TestSupport.outside("release?appname=HNJT_MYAPP_Weex&appversion=" + version + "&apk=weex.zip&apkdata="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(zip), "UTF-8"));
        Robolectric.buildActivity(FirstQuaradorWeexActivity.class, start).setup();
        // Threads whose class is nested in FirstQuaradorWeexActivity (name with a $ after the
        // class name) are joined, so the download and unpacking have ended before the caller
        // checks files.
        TestSupport.settle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(FirstQuaradorWeexActivity.class.getName() + "$")) {
                thread.join();
            }
        }
    }

    @Test
    public void decliningConsentEndsTheStartAndOnceTheWeexPageRanALaterLaunchGoesOnWithoutAsking() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, new Intent(app, FirstActivity.class)).setup().get();
        // Cancel on the consent dialog finishes the start, and even after three seconds of idling
        // no page is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_cancel).performClick();
        assertTrue(first.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(first).getNextStartedActivity());

        // Clearing the dialog record lets getLatestDialog show only what the next launch opens.
        ShadowDialog.reset();
        Robolectric.buildActivity(FirstActivity.class, new Intent(app, FirstActivity.class)).setup();
        // Declining left consent unrecorded, so the next launch asks again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the Weex page has been created once, a new launch opens no dialog and goes
        // straight to the Weex page.
        weexPage();
        ShadowDialog.reset();
        first = Robolectric.buildActivity(FirstActivity.class, new Intent(app, FirstActivity.class)).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(FirstQuaradorWeexActivity.class.getName(), component(shadowOf(first).getNextStartedActivity()));
    }

    @Test
    public void debugLauncherHandsScansToWeexDebugAndStartsTheTypedOrDefaultUrl() {
        // A scanner activity with the SCAN filter is registered so the scan intent sent by the
        // scan button resolves to an installed activity.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        FirstDebugActivity debug = Robolectric.buildActivity(FirstDebugActivity.class, new Intent(app, FirstDebugActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(debug);
        debug.findViewById(R.id.scanBtn).performClick();
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // A cancelled scan with no data gives the "结果为空" toast.
        shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("结果为空", ShadowToast.getTextOfLatestToast());
        // The scanned URL's _wx_devtool parameter becomes the remote debug proxy URL, and both
        // debug flags are set on the static WXEnvironment.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "http://localhost:8088/?_wx_devtool=ws://localhost:8088/debugProxy/native"));
        assertTrue(WXEnvironment.sRemoteDebugMode && WXEnvironment.sDebugServerConnectable);
        assertEquals("ws://localhost:8088/debugProxy/native", WXEnvironment.sRemoteDebugProxyUrl);

        debug.findViewById(R.id.startWeexBtn).performClick();
        Intent start = shadow.getNextStartedActivity();
        assertEquals(FirstQuaradorWeexActivity.class.getName(), component(start));
        assertEquals("http://localhost:8081/dist/Start.js", start.getStringExtra("bundleUrl"));
        assertTrue(debug.isFinishing());

        // A fresh launcher is used so the typed URL is the one checked, not an intent left by the
        // first launcher.
        debug = Robolectric.buildActivity(FirstDebugActivity.class, new Intent(app, FirstDebugActivity.class)).setup().get();
        ((EditText) debug.findViewById(R.id.editText)).setText("http://localhost:8081/dist/Home.js");
        debug.findViewById(R.id.startWeexBtn).performClick();
        assertEquals("http://localhost:8081/dist/Home.js", shadowOf(debug).getNextStartedActivity().getStringExtra("bundleUrl"));
    }

    @Test
    public void userInfoModuleEncryptsPasswordsAndChecksForPatchesAndUpdates() throws Exception {
        FirstQuaradorWeexActivity page = weexPage();
        // The sign must be non-empty, must not contain the plain password, and must decode back to
        // it through getNoSignForPwd.
        String sign = (String) js(page, "UserInfoModule", "getSignForPwd", "abc123");
        assertFalse(sign.isEmpty() || sign.contains("abc123"));
        assertEquals("abc123", js(page, "UserInfoModule", "getNoSignForPwd", sign));

        // up to date: the hot patch on the release desk is fetched
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app is published at version 1, which the test treats as up to date, so checkUpdate
        // takes the patch path instead of offering an upgrade.
        release("YOUR_APP_CODE", "1", "", "kckphenan.apk");
        TestSupport.outside("release?appname=kckp_xh_android&kind=patch&appversion=2");
        try {
            js(page, "UserInfoModule", "checkUpdate");
            // appSpVersion defaults to 1 here, so reaching 2 means the version 2 patch from the
            // desk was taken.
            TestSupport.waitFor("the patch", () -> PrefUtils.getInt(page, "appSpVersion", 1) == 2);
        } finally {
            // The patch entry is set back to version 1 so later tests are not handed the patch.
            TestSupport.outside("release?appname=kckp_xh_android&kind=patch&appversion=1");
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // an APK that the server lacks: the download starts and fails, and nothing is installed in a later test
        release("YOUR_APP_CODE", "3", "Weex版更新", "weex.apk");
        // The current dialog is remembered so upgradeOffer waits for the new offer and not an
        // older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        js(page, "UserInfoModule", "checkUpdate");
        assertEquals("Weex版更新", upgradeOffer(before));
        // 升级 asks the page for storage; once it is granted the download starts
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_btn).performClick();
        // The upgrade button asks for WRITE_EXTERNAL_STORAGE. The grant is recorded on the shadow
        // and onRequestPermissionsResult is then called by hand with PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest ask = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ask.requestedPermissions);
        shadowOf(page).grantPermissions(ask.requestedPermissions);
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestSupport.shownDialogWith(R.id.download_dialog) != null);
        // The download dialog appears once the grant is handled, and the test waits until it is
        // gone.
        TestSupport.waitFor("the download", () -> TestSupport.shownDialogWith(R.id.download_dialog) == null);
    }

    @Test
    public void emptyPasswordGivesNullBothWays() throws Exception {
        FirstQuaradorWeexActivity page = weexPage();
        // Both calls must run the callback with null; the js sentinel "no answer" would fail these
        // assertions.
        assertNull(js(page, "UserInfoModule", "getSignForPwd", ""));
        assertNull(js(page, "UserInfoModule", "getNoSignForPwd", (Object) null));
    }

    @Test
    public void utilModuleAnswersGpsAndScreenAndOpensSettingsAndMapPages() throws Exception {
        FirstQuaradorWeexActivity page = weexPage();
        ShadowActivity shadow = shadowOf(page);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched off and then on, and isGpsOpen must follow each change.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, js(page, "KckpUtilModule", "isGpsOpen"));
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, js(page, "KckpUtilModule", "isGpsOpen"));

        call(page, "KckpUtilModule", "openGps");
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // openGps starts the location settings screen for a result with request code 0x0800, which
        // is 2048.
        assertEquals(0x0800, settings.requestCode);

        Class<?>[] maps = {MapLocationActivity.class, MapChargingActivity.class, MapAroundAccidentActivity.class, MapSearchActivity.class};
        String[] calls = {"goToLocationMap", "goToChargingMap", "goToAroundAccidentMap", "goToSearchMap"};
        for (int i = 0; i < maps.length; i++) {
            // Each map call is passed the same JSON. The location and charging maps (i = 0, 1)
            // carry no jsonString extra, and the accident and search maps forward it unchanged.
            call(page, "KckpUtilModule", calls[i], "{\"data\":[]}");
            Intent open = shadow.getNextStartedActivity();
            assertEquals(maps[i].getName(), component(open));
            assertEquals(i < 2 ? null : "{\"data\":[]}", open.getStringExtra("jsonString"));
        }

        // The expected value is the system status_bar_height dimension in pixels, which must be
        // positive for the comparison to mean anything.
        int statusBar = page.getResources().getDimensionPixelSize(
                page.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, js(page, "KckpUtilModule", "getStatusBarHeight"));
        DisplayMetrics metrics = new DisplayMetrics();
        page.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // getScreeWidthHeight answers an int[] of the real display width then height, including
        // any system bars.
        assertArrayEquals(new int[]{metrics.widthPixels, metrics.heightPixels}, (int[]) js(page, "KckpUtilModule", "getScreeWidthHeight"));
    }

    /**
     * Share settings passed as JSON to the share module; shareUrl is the value the QR code must
     * encode.
     */
    private static final String SHARE = "{\"shareUrl\":\"http://localhost:18686/hnkckp_webmap/yhxy\",\"shareLogo\":"
            + "\"android.resource://quarador.phone.com.bjjt_henan/drawable/ic_launcher\",\"appName\":\"快处快赔\","
            + "\"shareDesc\":\"轻微交通事故快速处理\",\"qqAppId\":\"1101234567\",\"wxAppId\":\"wx0123456789abcdef\","
            + "\"shareImageUrl\":\"\",\"shareTitle\":\"快处快赔\"}";

    @Test
    public void shareModuleOpensTheSharePageWithTheQrCodeAndEachTargetAnswers() throws Exception {
        FirstQuaradorWeexActivity page = weexPage();
        call(page, "ShareModule", "startToSharePage", SHARE);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareAppActivity.class.getName(), component(open));
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, open).setup().get();
        final ImageView qr = share.findViewById(R.id.share_iv_qrcode);
        // The QR code is set on the ImageView asynchronously, so the test waits for a
        // BitmapDrawable. It then decodes the 300-pixel bitmap with ZXing to compare its text with
        // shareUrl.
        TestSupport.waitFor("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(300, code.getWidth());
        assertEquals("http://localhost:18686/hnkckp_webmap/yhxy", new QRCodeReader().decode(image).getText());

        share.findViewById(R.id.shareWXLayout).performClick();
        ShadowLooper.idleMainLooper();
        // With no WeChat app installed, the WeChat target answers at once with the "没有安装微信APP"
        // toast once the looper idles.
        assertEquals("没有安装微信APP", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.shareQQLayout).performClick();
        // QQ answers asynchronously with the "分享失败" toast.
        TestSupport.waitFor("QQ's answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast record keeps the Qzone wait from matching the earlier QQ failure
        // toast.
        ShadowToast.reset();
        call(page, "ShareModule", "shareToQzone", SHARE);
        TestSupport.waitFor("Qzone's answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        call(page, "ShareModule", "shareWXQz", SHARE);
        ShadowLooper.idleMainLooper();
        assertEquals("没有安装微信APP", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat hands its answer to the app's wxapi.WXEntryActivity through the SDK's channel. */
    private WXEntryActivity weChatAnswers(BaseResp resp) {
        // The response is packed into a Bundle with the SDK's token key and sent through
        // MMessageActV2 to this app's package. The activity that call starts is then built as
        // WXEntryActivity, which must finish after handling it.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=wx0123456789abcdef";
        args.bundle = bundle;
        args.launchMode = 0;
        assertTrue(MMessageActV2.send(app, args));
        Intent sent = shadowOf((Application) app).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, sent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        return entry;
    }

    @Test
    public void weChatAnswersAreBroadcastToTheSharePageAndQqLoginReportsToItsListener() {
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, new Intent()
                .putExtra(ShareAppActivity.WX_APPID_KEY, "wx0123456789abcdef")).setup().get();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(shared);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

        final Object[] answer = {null};
        // qqLogin reports through the listener, and the test expects onError with error code -6.
        QQLogin login = new QQLogin(share, "1101234567");
        login.setOnResultListener(new IUiListener() {
            public void onComplete(Object o) { answer[0] = o; }
            public void onError(UiError e) { answer[0] = e; }
            public void onCancel() { answer[0] = "cancel"; }
        });
        login.qqLogin();
        ShadowLooper.idleMainLooper();
        assertEquals(-6, ((UiError) answer[0]).errorCode);
    }

    @Test
    public void weChatLoginAnswerWithoutCodeOrWithAnErrorIsBroadcastAsFailure() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        // ERR_OK with no code is still a failure, and so is a code with ERR_AUTH_DENIED. The
        // default 9 makes a missing result extra fail the comparison instead of passing.
        weChatAnswers(auth);
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals(WXBroadCastReceiver.ACTION, sent.get(sent.size() - 1).getAction());
        assertEquals(FatherWXEntryActivity.WX_FAIL, sent.get(sent.size() - 1).getIntExtra(FatherWXEntryActivity.RESULT_KEY, 9));
        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        auth.code = "code1";
        weChatAnswers(auth);
        sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals(FatherWXEntryActivity.WX_FAIL, sent.get(sent.size() - 1).getIntExtra(FatherWXEntryActivity.RESULT_KEY, 9));
    }

    private static void touch(View view, int action, float x, float y) {
        // obtain gives a pooled event; it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void signatureModuleOpensThePadWhichRefusesAnEmptySignatureAndReturnsTheSavedJpeg() throws Exception {
        FirstQuaradorWeexActivity page = weexPage();
        final String[] path = {"none"};
        // startSignature opens SignatureActivity for a result, and the callback later gets the
        // saved file path.
        call(page, "KckpSignatureModule", "startSignature", (JSCallback) data -> path[0] = (String) data);
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SignatureActivity.class.getName(), component(open.intent));

        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, open.intent).setup().get();
        // Confirming before any stroke gives the "请签名后再点击确定" toast and leaves the pad open.
        pad.findViewById(R.id.signature_rl).performClick();
        pad.findViewById(R.id.signature_btn2).performClick();
        assertEquals("请签名后再点击确定", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());

        View paint = ((FrameLayout) pad.findViewById(R.id.signatureview)).getChildAt(0);
        // Idling 100 ms lets layout give the paint view a width, so the touches below land inside
        // it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(paint.getWidth() > 0);
        // A down, two moves and an up draw one stroke, after which confirm succeeds.
        touch(paint, MotionEvent.ACTION_DOWN, 20, 20);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 40);
        touch(paint, MotionEvent.ACTION_MOVE, 120, 30);
        touch(paint, MotionEvent.ACTION_UP, 120, 30);
        pad.findViewById(R.id.signature_btn2).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        String saved = shadowOf(pad).getResultIntent().getStringExtra("bitmap");
        byte[] jpeg = Files.readAllBytes(new File(saved).toPath());
        // The "bitmap" extra is a file path, and the file must begin with the JPEG start marker
        // 0xFF 0xD8.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // Handing the pad's result back to the page must pass the same path to the JS callback.
        shadowOf(page).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        assertEquals(saved, path[0]);
    }

    @Test
    public void applicationRegistersEveryWeexModuleUnderItsName() {
        // Weex keeps registered modules in the private static map sModules. Each listed class must
        // be registered under its simple class name.
        Map<String, Class<?>> modules = ReflectionHelpers.getStaticField(WXSDKEngine.class, "sModules");
        Class<?>[] classes = {MapModule.class, UserInfoModule.class, KckpTakePictureModule.class, KckpUtilModule.class,
                KckpSignatureModule.class, KckpSoundModule.class, KckpIcometModule.class, ShareModule.class};
        for (Class<?> module : classes) {
            assertEquals(module, modules.get(module.getSimpleName()));
        }
    }
}
