package com.quarador.signature;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import quarador.phone.com.bjjt_henan.compensate.SignatureActivity;

/**
 * Weex module "KckpSignatureModule": opens the signature pad that is built (compensate.SignatureActivity)
 * and gives JS the path of the signed image.
 */
public class KckpSignatureModule extends WXModule {
	private static final int SIGNATURE_REQUEST_CODE = 0x0901;
	private JSCallback signatureCallback;

	/**
	 * callback gets the image path, or null when the pad was left without signing.
	 */
	@JSMethod(uiThread = true)
	public void startSignature(JSCallback callback) {
		signatureCallback = callback;
		Activity activity = (Activity) mWXSDKInstance.getContext();
		activity.startActivityForResult(new Intent(activity, SignatureActivity.class), SIGNATURE_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SIGNATURE_REQUEST_CODE && signatureCallback != null) {
			String path = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("bitmap") : null;
			signatureCallback.invoke(path);
			signatureCallback = null;
		}
	}
}
