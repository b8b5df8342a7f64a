/*
 * Runs two update checks after the page is set up, both driven by intent extras from the start
 * screen and each skipped when its base URL extra is empty. checkAppUpdate hands the APK check to
 * UpdataAPK. checkWeexUpdate asks the server for the package version and, only when that version
 * is newer than the known one, calls downloadWeex. downloadWeex fetches the archive on a worker
 * thread, unpacks it into getWeexDir (the folder getLoadUrl reads pages from) and then records the
 * new version in the "weex" preferences.
 */
package com.weex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.Global;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.util.PrefUtils;
import com.quarador.bjjt.updata.UpdataAPK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The first Weex page. It marks the first start done (no more consent dialog on the start screen) and, with
 * the update parameters of the start screen, checks for a newer APK and for a newer Weex package, which it
 * unpacks into the Weex files.
 */
public class FirstQuaradorWeexActivity extends QuaradorWeexActivity {
    /**
     * One key serves both the version the start screen passes in the intent and the version stored
     * after a successful unpack.
     */
    private static final String WEEX_VERSION_KEY = "weexAssetZipVersionKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates the Weex instance and renders the page before the update checks
        // start.
        super.onCreate(savedInstanceState);
        PrefUtils.setBoolean(this, "FirstInstallAppKey", false);
        checkAppUpdate();
        checkWeexUpdate();
    }

    private void checkAppUpdate() {
        Intent intent = getIntent();
        String baseUrl = intent.getStringExtra("appBaseURLKey");
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        Global.getInstance().setVersionCode(intent.getIntExtra("appCurrentVersionKey", 0));
        UpdataAPK updataAPK = new UpdataAPK(this, intent.getStringExtra("nameKey"), baseUrl,
                intent.getStringExtra("appMethodNameKey"), intent.getStringExtra("appParameterNameKey"));
        updataAPK.setUpdateUrl(baseUrl);
        updataAPK.setMark(intent.getIntExtra("appMarkKey", 0));
        updataAPK.checkVersion();
    }

    private void checkWeexUpdate() {
        Intent intent = getIntent();
        final String baseUrl = intent.getStringExtra("weexBaseURLKey");
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        final SharedPreferences sp = getSharedPreferences("weex", MODE_PRIVATE);
        // Takes the higher of the two: an intent value of 3 and a stored value of 5 give 5, so a
        // server version of 5 is ignored and a server version of 6 is fetched.
        final int version = Math.max(intent.getIntExtra(WEEX_VERSION_KEY, 0), sp.getInt(WEEX_VERSION_KEY, 0));
        EntityBean args = new EntityBean();
        args.set(intent.getStringExtra("weexParameterNameKey"), intent.getStringExtra("weexAppNameKey"));
        LoadDataManagerCar.getInstance(this).callService(null, baseUrl, intent.getStringExtra("weexMethodNameKey"), args,
                new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String taskId, String method, Object result) {
                        EntityBean bean = (EntityBean) result;
                        String appversion = bean == null ? null : bean.getString("appversion");
                        // When the reply has no version, or its version is not newer, the Weex
                        // files stay as they are.
                        if (TextUtils.isEmpty(appversion) || Integer.parseInt(appversion) <= version) {
                            return;
                        }
                        // A URL in cdnpath is used as is; otherwise the first apk entry is
                        // appended to baseUrl with nothing inserted between them.
                        String zipUrl = bean.getString("cdnpath");
                        if (TextUtils.isEmpty(zipUrl)) {
                            String[] apk = (String[]) bean.get("apk", null);
                            if (apk == null || apk.length == 0) {
                                return;
                            }
                            zipUrl = baseUrl + apk[0];
                        }
                        // The parsed version travels with the download, so it is stored only after
                        // the unpack.
                        downloadWeex(zipUrl, Integer.parseInt(appversion), sp);
                    }

                    @Override
                    public void onFinished(String taskId, String method) {
                    }

                    @Override
                    public void onError(String taskId, String method, LoadDataManagerFather.ResultType type) {
                    }
                });
    }

    private void downloadWeex(final String zipUrl, final int version, final SharedPreferences sp) {
        final File dir = getWeexDir();
        // The network and file work runs off the main thread. An IOException is only logged and
        // the version is not stored, so the next start tries again.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(zipUrl).openConnection();
                    conn.setConnectTimeout(5000);
                    // One buffer serves the download loop and every extraction loop, which run one
                    // after another on this thread.
                    byte[] buffer = new byte[8192];
                    int len;
                    // the whole archive is fetched before any page is replaced; a cut-off one fails to open
                    File archive = new File(getCacheDir(), "weex.zip");
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(archive)) {
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    try (ZipFile zip = new ZipFile(archive)) {
                        for (ZipEntry entry : Collections.list(zip.entries())) {
                            File file = new File(dir, entry.getName());
                            // Each entry name is resolved against dir, and any entry that ends up
                            // outside dir, such as a name starting with ../, is skipped.
                            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                                continue;
                            }
                            if (entry.isDirectory()) {
                                file.mkdirs();
                                continue;
                            }
                            // An archive may list files without entries for their folders, so the
                            // parent folders are made before each write.
                            file.getParentFile().mkdirs();
                            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                                while ((len = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, len);
                                }
                            }
                        }
                    } finally {
                        // The cached archive is deleted whether unpacking finished or failed.
                        archive.delete();
                    }
                    // Reached only after every entry has been written; files already in dir that
                    // the archive lacks are kept.
                    sp.edit().putInt(WEEX_VERSION_KEY, version).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
