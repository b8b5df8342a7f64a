package com.quarador.android.widget;

/**
 * Called once the asked permission has been granted.
 */
public interface OnRequestPremessionResultListener {
    void onAllowPremession();
}
