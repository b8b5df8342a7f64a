/*
 * Robolectric tests of the update path: a release is published on the local test server,
 * MainActivity offers or declines an upgrade, and the APK download ends in an install intent or a
 * failure prompt, while a published patch is handed to Tinker. Each test drives the real dialogs,
 * then checks started intents, the saved file or Tinker's pending jobs. host runs before every
 * test, and publishedVersionsBack afterwards republishes version 1 so a newer build from one test
 * is not offered at the next test's startup. The installIntent field keeps an install intent found
 * while draining the started-activity queue.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.bjjt.updata.DownloadDialog;
import com.quarador.bjjt.util.PrefUtils;
import com.tencent.tinker.lib.tinker.Tinker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import kckpserver.KckpServer;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A5: version check, APK download and install, hot patch. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void host() throws Exception {
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // what the framework sets for an app that targets API 24 and up
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
    }

    @After
    public void publishedVersionsBack() {
        // Puts the app back at version 1 with no forced upgrade and the patch back at version 1,
        // undoing what a test published.
        TestSupport.outside("release?appname=kckphenan&appversion=1&upgrade=0&apk=kckphenan.apk");
        TestSupport.outside("release?appname=kckp_xh_android&kind=patch&appversion=1");
    }

    @Test
    public void startOffersForcedUpgradeWhoseDownloadStopsOnBackAndInstallsOnRetry() throws Exception {
        byte[] apk = new byte[4 << 20];
        new Random(7).nextBytes(apk);
        // Version 2 with upgrade "1" is a forced upgrade; the APK goes up Base64-encoded in the
        // JSON body.
        release("appname", "kckphenan", "appversion", "2", "upgrade", "1",
                "remarks", "修复了已知问题", "apk", "kckphenan-2.apk", "apkdata", java.util.Base64.getEncoder().encodeToString(apk));

        // setup() takes the activity through create, start and resume, which sets off the startup
        // version check this test waits for.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("upgrade offer", () -> TestSupport.shownDialogWith(R.id.upgrade_btn) != null);
        Dialog offer = TestSupport.shownDialogWith(R.id.upgrade_btn);
        assertEquals("修复了已知问题", ((TextView) offer.findViewById(R.id.upgrade_tv_remark)).getText().toString());
        back(offer);
        assertTrue("a forced upgrade can't be dismissed", offer.isShowing());

        offer.findViewById(R.id.upgrade_btn).performClick();
        Dialog download = TestSupport.shownDialogWith(R.id.download_dialog);
        final DownloadDialog bar = (DownloadDialog) download.findViewById(R.id.download_dialog);
        // Polls for up to 10 seconds until the download has recorded progress, yielding so the
        // download thread can run; the bar's maximum must then equal the APK length.
        long end = System.currentTimeMillis() + 10000;
        while (bar.getProgress() == 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals(apk.length, bar.getMax());
        // Back during the download closes the dialog and ends the download, which brings up the
        // failure prompt.
        back(download);
        assertFalse(download.isShowing());
        TestSupport.waitFor("failure prompt", () -> textIn(ShadowDialog.getLatestDialog(), "下载文件失败。") != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertNull("a forced upgrade can't be given up", textIn(failed, "放弃"));
        assertNull(installer(main));

        // Retrying downloads the whole APK again; only then is the install intent started.
        textIn(failed, "重试").performClick();
        TestSupport.waitFor("installer", () -> installer(main) != null);
        Intent install = installer(main);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(main.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals(apk.length, bar.getProgress());
        // The saved name is kckphenan.apk under the cache directory, not the "apk" field published
        // for this build.
        File downloaded = new File(main.getCacheDir(), "kckphenan/kckphenan.apk");
        assertFalse("no other app can swap it", new File(Environment.getExternalStorageDirectory(), "kckphenan/kckphenan.apk").exists());
        assertEquals(downloaded.getName(), uri.getLastPathSegment());
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void checkInPersonalCentreFindsNoneNewerAndHandsThePatchToTinker() throws Exception {
        MainActivity main = TestSupport.loggedInMain();
        // Publishes patch version 3; no newer app build is published, so the check reports the app
        // as current and the patch is still applied.
        TestSupport.outside("release?appname=kckp_xh_android&kind=patch&appversion=3");
        main.findViewById(R.id.newmain_rbtn_my).performClick();
        main.findViewById(R.id.pinfo_layout_update).performClick();
        // Tinker's job scheduler outlives a test: the patch is in once its version is kept
        TestSupport.waitFor("patch job", () -> PrefUtils.getInt(main, "appSpVersion", 1) == 3 && !jobs(main).isEmpty());
        assertEquals("当前已经是最新版本！", ShadowToast.getTextOfLatestToast());
        // The first pending job must run TinkerPatchService, and its "patch_path_extra" file must
        // hold the same bytes the server serves as files/patch.apk.
        JobInfo job = jobs(main).get(0);
        assertTrue(job.getService().getClassName().startsWith("com.tencent.tinker.lib.service.TinkerPatchService"));
        File patch = new File(job.getExtras().getString("patch_path_extra"));
        assertArrayEquals(download("files/patch.apk"), java.nio.file.Files.readAllBytes(patch.toPath()));
    }

    @Test
    public void aFreeUpgradeCanBeLeftAndItsFailedDownloadOffersToGiveUp() {
        MainActivity main = TestSupport.loggedInMain();
        TestSupport.outside("release?appname=kckphenan&appversion=2&upgrade=0&remarks=r&apk=none.apk");
        main.findViewById(R.id.newmain_rbtn_my).performClick();
        main.findViewById(R.id.pinfo_layout_update).performClick();
        TestSupport.waitFor("upgrade offer", () -> TestSupport.shownDialogWith(R.id.upgrade_btn) != null);
        Dialog offer = TestSupport.shownDialogWith(R.id.upgrade_btn);
        offer.findViewById(R.id.upgrade_btn).performClick();
        assertFalse(offer.isShowing());
        TestSupport.waitFor("failure prompt", () -> textIn(ShadowDialog.getLatestDialog(), "下载文件失败。") != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        textIn(failed, "放弃").performClick();
        assertFalse(failed.isShowing());
        assertNull(installer(main));
    }

    /** The release desk publishes a build: its fields and the APK's bytes (Base64) as a JSON body. */
    private static void release(String... keysAndValues) throws Exception {
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        // Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException
        // on keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL("http://localhost:18686/outside/release").openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the JSON as its body.
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
        assertEquals(200, conn.getResponseCode());
        // Reads the response to the end after the 200 check.
        KckpServer.readAll(conn.getInputStream());
    }

    /**
     * getNextStartedActivity removes each intent it returns, so an install intent seen once is
     * kept here for later calls.
     */
    private Intent installIntent;

    /** The package installer's intent, once an activity started so far was that one. */
    private Intent installer(MainActivity main) {
        // Drains every started activity and keeps the last ACTION_VIEW whose type is the APK MIME
        // type; a null return then means none was started.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && "application/vnd.android.package-archive".equals(intent.getType())) {
                installIntent = intent;
            }
        }
        return installIntent;
    }

    private static void back(Dialog dialog) {
        // Both events are sent because a Dialog acts on Back when the key comes up after a tracked
        // key down.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The jobs Tinker has scheduled (with the application it was installed with: one per process). */
    private static java.util.List<JobInfo> jobs(Context context) {
        // Asks the JobScheduler of the context Tinker was set up with.
        Context tinker = Tinker.with(context).getContext();
        return ((JobScheduler) tinker.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    private static byte[] download(String path) throws Exception {
        try (InputStream in = new URL("http://localhost:18686/" + path).openStream()) {
            return KckpServer.readAll(in);
        }
    }

    private static TextView textIn(Dialog dialog, String text) {
        // A null or hidden dialog yields null, so a waitFor condition keeps polling until the
        // prompt appears.
        return dialog == null || !dialog.isShowing() ? null : textIn(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search through the view tree for the first TextView whose whole text equals the
     * given string.
     */
    private static TextView textIn(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
