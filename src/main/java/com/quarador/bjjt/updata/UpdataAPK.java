/*
 * Checks a server for a newer app version, offers the download, saves the APK and opens the system
 * installer. When no full update exists, it asks a second service for a hot patch and hands that
 * patch to Tinker. A Handler bound to this object carries every result back to the thread that
 * built it: checkVersion and the download runnables post message codes, and handleMessage turns
 * them into dialogs, the install step, the patch check or the patch hand-off. Downloads run on
 * plain background threads and share state through fields such as _apkurl, _apkfile, bar and
 * _dialog2, which the UI callbacks set before each thread starts. A call to checkVersion, or
 * message 104, starts the whole chain.
 */
package com.quarador.bjjt.updata;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.Global;
import com.quarador.android.IBaseListener;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.android.widget.OnRequestPremessionResultListener;
import com.quarador.bjjt.ui.AlertDialog;
import quarador.phone.com.bjjt_henan.util.EnCryptDeCrypt;
import com.quarador.bjjt.util.LogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt_lib.R;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Checks for a newer app version, downloads and installs the APK,
 * and fetches Tinker hot patches.
 */
public class UpdataAPK implements Handler.Callback, DialogInterface.OnKeyListener {

    /**
     * Stays null when a constructor got a null context or an empty appName; the handler then stays
     * null too, so every post is skipped and the instance does nothing.
     */
    private Context context = null;
    private Handler handler = null;
    private Dialog _dialog2;
    private String appName = null;

    /**
     * Service root and method path handed to LoadDataManagerCar for the version check;
     * getAppUpdateVersion reuses baseurl with its own fixed method path.
     */
    private String baseurl = null;
    private String methodname = null;

    private int mark = -1;

    /**
     * Full APK address chosen in checkVersion; the download runnable reads it, so it must be set
     * before that thread starts.
     */
    private String _apkurl = null;
    private AlertDialog dialog;
    /**
     * Result of the last full download, or null when it failed or was stopped; installApk uses it
     * to choose between installing and offering a retry.
     */
    private File _apkfile = null;
    /**
     * Progress view inside the download dialog; the downloader sets its max to the byte count and
     * its progress to the running total.
     */
    private DownloadDialog bar = null;
    private DownLoadManager _dm = null;
    /**
     * Key under which appName is sent in the version-check request.
     */
    private String updatamethodname = null;
    /**
     * Server's upgrade flag from the last check; "1" means forced, which keeps the prompt open and
     * hides the give-up button of the failure dialog.
     */
    private String upgrade;
    /**
     * Cached preferences; checkVersion clears it after reading, and installApk reloads it when it
     * is null.
     */
    SharedPreferences _sp = null;
    /**
     * _apkurl_hot and _apkfile_hot play the same roles as _apkurl and _apkfile, but for the hot
     * patch.
     */
    private String _apkurl_hot = null;
    private File _apkfile_hot = null;
    private DownLoadManager2 _dm2 = null;
    /**
     * Fallback for the stored "updateUrl" preference, and the prefix joined to a relative APK path
     * sent by the server.
     */
    private String _updateUrl;
    /**
     * Patch version from the last hot-patch reply; handleMessage saves it as "appSpVersion" once
     * the patch file has arrived.
     */
    private int appHotVersion;
    /**
     * When set, the storage permission is requested through it; otherwise the download starts only
     * if the permission is already held.
     */
    private IBaseListener listener;

    /**
     * Creates the Handler on the calling thread's Looper, so it must be built on a thread that has
     * one, normally the main thread. With a null context or an empty appName nothing is set.
     */
    public UpdataAPK(Context context, String appName) {
        if (context != null) {
            if (appName != null && !"".equals(appName)) {
                this.context = context;
                this.appName = appName;
                handler = new Handler(this);
                // The field is always null in a freshly built object, so the preferences are
                // always loaded here.
                if (_sp == null) {
                    if (this.context != null) {
                        _sp = this.context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
                    }
                }
            }
        }

    }

    /**
     * Same as the two-argument form, and also stores the service root, the method path and the
     * request key that checkVersion uses.
     */
    public UpdataAPK(Context context, String appName, String baseurl, String methodname, String updatamethodname) {

        if (context != null) {
            if (appName != null && !"".equals(appName)) {
                this.context = context;
                this.appName = appName;
                this.baseurl = baseurl;
                this.methodname = methodname;
                this.updatamethodname = updatamethodname;
                handler = new Handler(this);
                if (_sp == null) {
                    if (this.context != null) {
                        _sp = this.context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
                    }
                }
            }
        }
    }

    /**
     * For example, baseurl "x/svc/api" with a null methodname gives the service root "x/svc/", the
     * method "api/lbcp_getAppVersion" and the request key "appname". The unsplit baseurl becomes
     * _updateUrl, and currentVersion is stored globally as the version that every check compares
     * against.
     */
    public UpdataAPK(Context context, String appName, String baseurl, String methodname, int currentVersion, IBaseListener listener) {
        // the base ends at the service root, so the version check and the hot-patch request share it
        this(context, appName, baseurl.substring(0, baseurl.lastIndexOf('/') + 1),
                baseurl.substring(baseurl.lastIndexOf('/') + 1) + (methodname == null ? "/lbcp_getAppVersion" : methodname), "appname");
        _updateUrl = baseurl;
        this.listener = listener;
        Global.getInstance().setVersionCode(currentVersion);
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Receives the outcome of a check: -1 when an update was offered or the check failed, and 0
     * when the app is already current.
     */
    public interface CheckVersionListener {
        void onCheckVersion(int code);
    }

    private CheckVersionListener checkVersionListener;

    public void setCheckVersionListener(CheckVersionListener checkVersionListener) {
        this.checkVersionListener = checkVersionListener;
    }

    /**
     * Runs on the Handler's thread and maps each code. 100 means an update was found, with its
     * details in the Bundle; 101 means failure; 102 means the app is current; 103 means the full
     * download finished; 104 starts a check; 105 means the hot patch was downloaded. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            String apkurl = null;
            switch (msg.what) {
                case 100:
                    if (checkVersionListener != null) checkVersionListener.onCheckVersion(-1);
                    Bundle b = msg.getData();
                    if (b != null) {
                        String upgrade = b.getString("upgrade");
                        apkurl = b.getString("apkurl");
                        String remarks = b.getString("remarks");
                        showDialog(upgrade, apkurl, remarks);
                    }
                    break;
                case 101:
                    if (checkVersionListener != null) checkVersionListener.onCheckVersion(-1);
                    break;
                case 102:
                    if (checkVersionListener != null) checkVersionListener.onCheckVersion(0);
                    // no full update available, look for a hot patch
                    getAppUpdateVersion("kckp_xh_android", String.valueOf(Global.getInstance().getVersionCode()), "1", "1");
                    break;
                case 103:
                    installApk();
                    break;
                case 104:
                    checkVersion();
                    break;
                // A failed patch download leaves _apkfile_hot null, so nothing is stored or
                // installed.
                case 105:
                    if (_apkfile_hot != null) {

                        // The version is saved before Tinker gets the file, so the next patch
                        // check compares against the patch just received.
                        PrefUtils.setInt(context, "appSpVersion", appHotVersion);

                        String absolutePath = _apkfile_hot.getAbsolutePath();
                        TinkerInstaller.onReceiveUpgradePatch(context.getApplicationContext(),
                                absolutePath);

                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Shows the upgrade prompt; a forced upgrade ("1") cannot be dismissed.
     */
    private void showDialog(String upgrade, String apkUrl, String remarks) {
        // Shows nothing unless both upgrade and apkUrl are non-empty; so a check whose first "apk"
        // entry was empty ends here without any prompt.
        if (context != null) {
            if (upgrade != null && !"".equals(upgrade)) {
                if (apkUrl != null && !"".equals(apkUrl)) {
                    final Dialog exitDialog = new Dialog(context, R.style.AlertDialogStyle);
                    View inflate = View.inflate(context, R.layout.dialog_upgrade, null);
                    exitDialog.setContentView(inflate);
                    TextView noticeStr = (TextView) inflate.findViewById(R.id.upgrade_tv_remark);
                    noticeStr.setText(remarks);
                    inflate.findViewById(R.id.upgrade_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OnRequestPremessionResultListener download = new OnRequestPremessionResultListener() {
                                @Override
                                public void onAllowPremession() {
                                    // A forced upgrade keeps the prompt open behind the progress
                                    // dialog, so the user cannot return to the app while
                                    // downloading.
                                    if (!TextUtils.equals(upgrade, "1")) {
                                        exitDialog.cancel();
                                    }
                                    // The progress dialog must exist before the thread starts,
                                    // because the runnable hands bar to the downloader.
                                    showdownloadDialog();
                                    Thread newThread = new Thread(null, _doDownLoadApk, "downloadapkBackground");
                                    newThread.start();
                                }
                            };
                            // The download runs only through onAllowPremession: either from the
                            // listener's permission callback, or at once when the permission is
                            // already granted. Otherwise the click has no effect.
                            if (listener != null) {
                                listener.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", null, download);
                            } else if (PermissionHelper.checkPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                download.onAllowPremession();
                            }
                        }
                    });
                    if ("1".equals(upgrade)) {
                        exitDialog.setCanceledOnTouchOutside(false);
                        exitDialog.setCancelable(false);
                    }
                    Window dialogWindow = exitDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    DisplayMetrics d = context.getResources().getDisplayMetrics();
                    // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
                    lp.width = (int) (d.widthPixels * 0.8); // 80% of the screen width
                    dialogWindow.setAttributes(lp);
                    exitDialog.show();
                }
            }
        }

    }

    /**
     * Each call builds a new non-cancelable progress dialog and replaces bar and _dialog2. During
     * a download only the back key, routed to onKey, can close it.
     */
    private void showdownloadDialog() {
        if (context != null) {
            final View view = View.inflate(context, R.layout.download_dialog_layout, null);
            bar = (DownloadDialog) view.findViewById(R.id.download_dialog);
            _dialog2 = new Dialog(context, R.style.dialog_style);
            _dialog2.setCancelable(false);
            _dialog2.setCanceledOnTouchOutside(false);
            _dialog2.setOnKeyListener(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _dialog2.setContentView(view, lp);
            _dialog2.show();
        }
    }

    /**
     * Once a patch URL is set, posts 105 even when the download returned null; handleMessage
     * checks the file. An exception thrown here skips the post.
     */
    private Runnable _doDownLoadApk2 = new Runnable() {
        @Override
        public void run() {
            try {
                _apkfile_hot = null;
                if (_apkurl_hot != null && !"".equals(_apkurl_hot)) {
                    if (_dm2 == null) _dm2 = new DownLoadManager2();
                    _apkfile_hot = _dm2.getFileFromServer(_apkurl_hot, bar);
                    if (handler != null) {
                        handler.sendEmptyMessage(105);
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Clears _apkfile first so a file from an earlier run can't be installed. When _apkurl is set,
     * it posts 103 whether or not the download worked, and installApk shows the retry prompt on
     * null.
     */
    private Runnable _doDownLoadApk = new Runnable() {
        @Override
        public void run() {
            try {
                _apkfile = null;
                if (_apkurl != null && !"".equals(_apkurl)) {
                    if (_dm == null) _dm = new DownLoadManager();
                    _apkfile = _dm.getFileFromServer(_apkurl, bar);
                    if (handler != null) {
                        handler.sendEmptyMessage(103);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Streams one HTTP response into a fixed file while reporting progress. isbreak is volatile
     * because stop runs on the UI thread while the copy loop reads the flag on the download
     * thread.
     */
    class DownLoadManager {

        private volatile boolean isbreak = false;

        public DownLoadManager() {
        }

        /**
         * Returns null when the path is null, external storage is not mounted, the status is not
         * 200, stop was called, or any exception occurs; otherwise it returns the saved file. The
         * connect timeout is 5000 ms.
         */
        public File getFileFromServer(String path, ProgressBar pd) throws Exception {
            File file = null;
            if (path != null) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        URL url = new URL(path);
                        if (url != null) {
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            if (conn != null) {
                                conn.setConnectTimeout(5000);
                                int sub = 200;
                                if (sub == conn.getResponseCode()) {
                                    // Reset for each download, so a stop from an earlier attempt
                                    // does not cancel a retry.
                                    isbreak = false;
                                    // Setting the content length as the bar's max means the
                                    // progress is counted in bytes.
                                    if (pd != null) pd.setMax(conn.getContentLength());
                                    InputStream is = conn.getInputStream();
                                    String locDir = appName;
                                    if (locDir == null) locDir = "BAOA";
                                    String updateApk = appName + ".apk";
                                    // from API 24 the installer reads through the FileProvider, so the APK stays in the app's own cache
                                    File root = Build.VERSION.SDK_INT >= 24 ? context.getCacheDir() : Environment.getExternalStorageDirectory();
                                    File file2 = new File(root, locDir);
                                    if (file2 != null) {
                                        if (!file2.exists()) file2.mkdir();
                                        // The file is appName.apk inside a folder named appName;
                                        // for appName "demo" that is demo/demo.apk under the
                                        // chosen root. Any older copy is deleted first.
                                        file = new File(root, locDir + "/" + updateApk);
                                        if (file != null) {
                                            if (file.exists()) file.delete();
                                            FileOutputStream fos = null;
                                            BufferedInputStream bis = new BufferedInputStream(is);
                                            try {
                                                fos = new FileOutputStream(file);
                                                byte[] buffer = new byte[1024];
                                                int len;
                                                int total = 0;
                                                while ((len = bis.read(buffer)) != -1) {
                                                    // A stop takes effect at the next 1024-byte chunk;
                                                    // the part already written stays on disk, but null
                                                    // is returned.
                                                    if (!isbreak) {
                                                        fos.write(buffer, 0, len);
                                                        total += len;
                                                        if (pd != null) {
                                                            pd.setProgress(total);
                                                        }
                                                    } else {
                                                        file = null;
                                                        break;
                                                    }
                                                }
                                            } finally {
                                                // Closes the connection and the streams whether the
                                                // loop finished, broke off or threw.
                                                conn.disconnect();
                                                bis.close();
                                                is.close();
                                                if (fos != null) fos.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        file = null;
                    }
                }
            }
            return file;
        }

        /**
         * Only sets the flag; the copying thread checks it once per chunk.
         */
        public void stop() {
            isbreak = true;
        }
    }

    /**
     * Replaces the fallback used when no "updateUrl" preference is stored, and the prefix for
     * relative APK paths.
     */
    public void setUpdateUrl(String checkPath) {
        _updateUrl = checkPath;
    }

    /**
     * Sends appName under the updatamethodname key to baseurl plus methodname. The callback posts
     * 100 when the server's appversion is above the stored version code, 102 when it is not, and
     * 101 for missing input, an empty reply, a missing APK path or an error. For example,
     * appversion "12" against version code 11 gives 100, and "11" gives 102.
     */
    public void checkVersion() {
        try {
            String updateUrl = null;
            if (context != null) {
                if (appName != null && !"".equals(appName)) {
                    _sp = context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
                    if (_sp != null) {
                        // The stored "updateUrl" takes priority over _updateUrl, but it only
                        // decides whether the request is sent; the request itself always goes to
                        // baseurl.
                        updateUrl = _sp.getString("updateUrl", _updateUrl);
                    }
                    // Dropped again so that installApk reloads fresh preferences.
                    _sp = null;
                    if (updateUrl != null && !"".equals(updateUrl)) {
                        EntityBean args = new EntityBean();
                        args.set(updatamethodname, appName);
                        LoadDataManagerCar.getInstance(context).callService(null, baseurl, methodname, args, new LoadDataManagerFather.OnRequestCompleteListener() {
                            @Override
                            public void onSuccess(String taskId, String methodname, Object eb) {
                                LogUtils.sf("===============>onSuccess");
                                EntityBean _checkVersion_eb = (EntityBean) eb;
                                if (_checkVersion_eb == null) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(101);
                                    }
                                } else {
                                    String appversion = _checkVersion_eb.getString("appversion");
                                    if (appversion != null && !"".equals(appversion)) {
                                        int iappv = Integer.parseInt(appversion);
                                        if (iappv > Global.getInstance().getVersionCode()) {
                                            String remarks = _checkVersion_eb.getString("remarks", "");
                                            upgrade = _checkVersion_eb.getString("upgrade", "0");
                                            // A "cdnpath" is used as a complete address. Only
                                            // without one is the first "apk" entry joined to
                                            // _updateUrl; for example, "x/" and "app.apk" give
                                            // "x/app.apk".
                                            _apkurl = _checkVersion_eb.getString("cdnpath");
                                            if (_apkurl == null || "".equals(_apkurl)) {
                                                String[] apk_path = (String[]) _checkVersion_eb.get("apk", null);
                                                if (apk_path != null && apk_path.length > 0) {
                                                    String _apkpath = apk_path[0];
                                                    if (_apkpath != null && !"".equals(_apkpath))
                                                        _apkurl = _updateUrl + _apkpath;
                                                } else {
                                                    if (handler != null) {
                                                        handler.sendEmptyMessage(101);
                                                    }
                                                    // Returning here skips the 100 post, since there is
                                                    // no APK to offer.
                                                    return;
                                                }
                                            }
                                            // The details travel in a Bundle so that showDialog
                                            // runs on the Handler's thread, whichever thread
                                            // delivers this callback.
                                            if (handler != null) {
                                                Message msg = new Message();
                                                Bundle b = new Bundle();
                                                b.putString("remarks", remarks);
                                                b.putString("upgrade", upgrade);
                                                b.putString("apkurl", _apkurl);
                                                msg.setData(b);
                                                msg.what = 100;
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(102);
                                            }
                                        }
                                    } else {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(101);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFinished(String taskId, String methodname) {
                                LogUtils.sf("===============>onFinished");
                            }

                            @Override
                            public void onError(String taskId, String methodname, LoadDataManagerFather.ResultType type) {
                                LogUtils.sf("===============>onError");
                                if (handler != null) {
                                    handler.sendEmptyMessage(101);
                                }
                            }
                        });
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(101);
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(101);
                    }
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(101);
                }
            }
        } catch (Exception e) {
            if (handler != null) {
                handler.sendEmptyMessage(101);
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back, while the progress dialog is showing, stops the full download and closes the
        // dialog. The downloader then returns null, 103 follows, and installApk shows the retry
        // prompt. Returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (_dialog2 != null) {
                if (_dialog2.isShowing()) {
                    if (_dm != null) _dm.stop();
                    _dialog2.dismiss();
                }
            }
        }
        return false;
    }

    /**
     * Installs the downloaded APK, or offers a retry if the download failed.
     */
    private void installApk() {
        if (_apkfile != null) {
            if (_apkfile.exists()) {
                if (context != null) {
                    SharedPreferences sp = context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
                    sp.edit().putBoolean("isFirst", false).commit();
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // From API 24 the file is shared through the packageName.fileprovider authority
                // with read permission granted; below that a plain file URI is used. NEW_TASK is
                // needed in case context is not an Activity.
                intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", _apkfile) : Uri.fromFile(_apkfile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (_sp == null) _sp = context.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE);
                // Both stored addresses are cleared, so the next check falls back to _updateUrl.
                _sp.edit().putString("serverUrl", null).commit();
                _sp.edit().putString("updateUrl", null).commit();
                // Relies on showdownloadDialog having created _dialog2; 103 is only posted by a
                // download started after it.
                _dialog2.dismiss();
                return;
            }
        }
        // Reached when the file is null or missing, which covers a failed request, a stop and an
        // unmounted storage.
        _dialog2.dismiss();
        showFailedDialog();
    }

    /**
     * Tells the user the download failed and lets them retry.
     */
    private void showFailedDialog() {
        if (context != null) {
            // Built only once and then reused, so its buttons reflect the upgrade flag as it stood
            // at the first failure.
            if (dialog == null) {
                dialog = new AlertDialog(context).builder();
                dialog.setTitle("\u63d0\u793a");
                dialog.setMsg("\u4e0b\u8f7d\u6587\u4ef6\u5931\u8d25\u3002");
                // A forced upgrade gets only the retry button, so retrying is the only way
                // forward.
                if (!TextUtils.equals("1",upgrade)){
                dialog.setNegativeButton("\u653e\u5f03", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });}
                dialog.setPositiveButton("\u91cd\u8bd5", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Retry reuses the existing progress dialog with its bar reset to
                                // zero, or builds a new one if none exists, and then runs the same
                                // download runnable on a new thread.
                                if (_dialog2 != null) {
                                    bar.setProgress(0);
                                    _dialog2.show();
                                } else {
                                    showdownloadDialog();
                                }
                                Thread newThread = new Thread(null, _doDownLoadApk, "downloadapkBackground");
                                newThread.start();
                            }
                        }

                );
                dialog.setCancelable(false);
            }
            dialog.show();
        }
    }

    /**
     * Runs the same copy loop as DownLoadManager but without progress. It writes each patch to
     * hotPatch/<current millis>.apk in the external cache directory, so every download gets a new
     * name and nothing is deleted beforehand.
     */
    class DownLoadManager2 {

        private boolean isbreak = false;

        public DownLoadManager2() {
        }

        public File getFileFromServer(String path, ProgressBar pd) throws Exception {
            File file = null;
            if (path != null) {
                // Requires mounted external storage and returns null otherwise, just like the full
                // download.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        URL url = new URL(path);
                        if (url != null) {
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            if (conn != null) {
                                conn.setConnectTimeout(5000);
                                int sub = 200;
                                if (sub == conn.getResponseCode()) {
                                    isbreak = false;
                                    InputStream is = conn.getInputStream();
                                    String locDir = "hotPatch";
                                    String updateApk = (new Date().getTime() + ".apk");
                                    File file2 = new File(context.getExternalCacheDir(), locDir);
                                    if (file2 != null) {
                                        if (!file2.exists()) file2.mkdir();
                                        file = new File(context.getExternalCacheDir(), locDir + "/" + updateApk);
                                        if (file != null) {
                                            FileOutputStream fos = null;
                                            BufferedInputStream bis = new BufferedInputStream(is);
                                            try {
                                                fos = new FileOutputStream(file);
                                                byte[] buffer = new byte[1024];
                                                int len;
                                                int total = 0;
                                                while ((len = bis.read(buffer)) != -1) {
                                                    if (!isbreak) {
                                                        fos.write(buffer, 0, len);
                                                        total += len;
                                                    } else {
                                                        file = null;
                                                        break;
                                                    }
                                                }
                                            } finally {
                                                conn.disconnect();
                                                bis.close();
                                                is.close();
                                                if (fos != null) fos.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        file = null;
                    }
                }
            }
            return file;
        }

        public void stop() {
            isbreak = true;
        }
    }

    /**
     * Sends the four fields to baseurl plus "kckphnapprest/getAppUpdateVersion". On restate "1" it
     * decrypts the data bean's appversion and url. If that version is above the stored
     * "appSpVersion", which defaults to 1, the patch download starts: for example, a server
     * version of 3 against a stored 1 downloads, while 1 against 1 does not.
     */
    private void getAppUpdateVersion(String appname, String apptrueversion, String clienttype, String versiontype) {
        EntityBean param = new EntityBean();
        param.set("appname", appname);
        param.set("apptrueversion", apptrueversion);
        param.set("clienttype", clienttype);
        param.set("versiontype", versiontype);

        LoadDataManagerCar.getInstance(context).callService(null, baseurl, "kckphnapprest/getAppUpdateVersion", param, new LoadDataManagerFather.OnRequestCompleteListener() {
            @Override
            public void onSuccess(String taskId, String methodname, Object eb) {
                if (eb != null) {
                    Log.i("getAppUpdateVersion", eb.toString());
                    EntityBean eb2 = (EntityBean) eb;
                    EntityBean data = eb2.getBean("data");

                    String restate = eb2.getString("restate");
                    String redes = eb2.getString("redes");
                    if ("1".equals(restate)) {
                        // A null data bean, a failed decrypt or a non-numeric version falls into
                        // the catch, which ends the patch check without a download.
                        try {
                            EnCryptDeCrypt encryptdecrypt = EnCryptDeCrypt.getInstance();
                            String encryAppVersion = encryptdecrypt.deCrypt(data.getString("appversion"));
                            String url = data.getString("url");
                            _apkurl_hot = encryptdecrypt.deCrypt(url);
                            Integer appversion = Integer.parseInt(encryAppVersion);


                            // The stored version is written only by message 105, so a failed patch
                            // download leaves it unchanged and the next check offers the same
                            // patch again.
                            int appSpVersion = PrefUtils.getInt(context, "appSpVersion", 1);

                            if (appversion > appSpVersion) {

                                Thread newThread = new Thread(null, _doDownLoadApk2, "downloadapkBackground2");

                                newThread.start();
                                appHotVersion = appversion;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFinished(String taskId, String methodname) {

            }

            @Override
            public void onError(String taskId, String methodname, LoadDataManagerFather.ResultType type) {
                // A failed patch request only shows a short toast; no message code is posted,
                // since 102 already reported 0 to the listener.
                Toast.makeText(context, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            }
        });

    }


}
