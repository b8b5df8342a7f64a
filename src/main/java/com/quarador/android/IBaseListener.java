package com.quarador.android;

import com.quarador.android.widget.OnRequestPremessionResultListener;

/**
 * Lets the host show the missing-permission notice and ask for a permission.
 */
public interface IBaseListener {
    void showNOPresessionDialog(int requestCode);

    void requestPermission(String permission, String noPermissionNotice, OnRequestPremessionResultListener resultListener);
}
