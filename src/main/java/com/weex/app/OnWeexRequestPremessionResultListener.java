/*
 * Called by QuaradorWeexActivity.requestPermission once every requested permission is granted.
 */
package com.weex.app;

public interface OnWeexRequestPremessionResultListener {
    void onAllowPremession();
}
