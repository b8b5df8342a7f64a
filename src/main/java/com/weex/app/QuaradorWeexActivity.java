/*
 * Wraps a WXSDKInstance: onCreate builds it and renders the page at the address getLoadUrl picks,
 * and the lifecycle overrides pass resume, results and destroy on to it. requestPermission and
 * onRequestPermissionsResult work as a pair and share the stored notice and listener between a
 * request and its answer.
 */
package com.weex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarador.android.util.PrefUtils;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a Weex page for the "bundleUrl" extra and hands the activity's events on to its modules.
 */
public class QuaradorWeexActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 0x0100;

    protected WXSDKInstance mInstance;
    private String noPermissionNotice;
    private OnWeexRequestPremessionResultListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new WXSDKInstance(this);
        String bundleUrl = getIntent().getStringExtra("bundleUrl");
        if (!TextUtils.isEmpty(bundleUrl)) {
            mInstance.render(getLoadUrl(bundleUrl));
        }
    }

    /**
     * Remote (1): an http URL as given. Local (2), or a path: the page from the updated Weex files if
     * there, else from the assets.
     */
    protected String getLoadUrl(String bundleUrl) {
        // The default comes from WXApplication when the application is one, else 1; a stored
        // loadUrlTypeKey preference overrides it.
        int defType = getApplication() instanceof WXApplication ? ((WXApplication) getApplication()).getLoadUrlType() : 1;
        boolean http = bundleUrl.startsWith("http");
        if (http && PrefUtils.getInt(this, "loadUrlTypeKey", defType) == 1) {
            return bundleUrl;
        }
        // Non-http addresses, and http ones in local mode, come here. For a URL the path loses its
        // leading slash, so a path of /dist/index.js is looked up as dist/index.js under the Weex
        // folder or the assets.
        String path = http ? String.valueOf(Uri.parse(bundleUrl).getPath()).replaceFirst("^/", "") : bundleUrl;
        File file = new File(getWeexDir(), path);
        return file.exists() ? Uri.fromFile(file).toString() : "file:///android_asset/" + path;
    }

    /**
     * The same folder that FirstQuaradorWeexActivity unpacks downloaded pages into.
     */
    protected File getWeexDir() {
        return new File(getFilesDir(), "weex");
    }

    public void requestPermission(String[] perms, String notice, OnWeexRequestPremessionResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        // With nothing missing, the listener runs at once and no system prompt appears.
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onAllowPremession();
            }
            return;
        }
        // Kept for onRequestPermissionsResult; a second request made before the answer arrives
        // replaces them.
        noPermissionNotice = notice;
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // A single denial shows the notice and skips the listener.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (!TextUtils.isEmpty(noPermissionNotice)) {
                    Toast.makeText(this, noPermissionNotice, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
        if (permissionListener != null) {
            permissionListener.onAllowPremession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The instance is torn down before the activity's own teardown.
        mInstance.onActivityDestroy();
        super.onDestroy();
    }
}
