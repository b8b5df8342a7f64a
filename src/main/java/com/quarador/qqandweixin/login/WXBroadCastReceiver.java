/*
 * Relays each received broadcast to the listener set by the caller, who registers it for ACTION;
 * the intent carries the result code and profile extras set by FatherWXEntryActivity.
 */
package com.quarador.qqandweixin.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WXBroadCastReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.quarador.qqandweixinlogin.WXBroadCastReceiver";
	private OnWXResultListener onWXResultListener;
	public interface OnWXResultListener {
		public void onResult(Intent intent);
	}
	
	public void setOnWXResultListener(OnWXResultListener onWXResultListener) {
		this.onWXResultListener = onWXResultListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener set, the received intent is ignored.
		if (onWXResultListener != null) {
			onWXResultListener.onResult(intent);
		}
	}
	
}
