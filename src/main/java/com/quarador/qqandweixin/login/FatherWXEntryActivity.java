/*
 * Receives the WeChat SDK callback for login and share requests and turns it into one app-local
 * broadcast. onCreate reads appID and secret from a private preferences file written earlier by
 * setAPPID and setSecret, hands the launching intent to the SDK and shows a loading dialog. A
 * successful login runs a two-step HTTP chain on worker threads: it trades the auth code for an
 * access token, then fetches the user's profile, and posts each result back through mHandler. Each
 * path out of onResp ends in sendWXBroadCast, which sends the result code with optional profile
 * fields, dismisses the dialog and finishes the activity. wxLogin is the static entry point that
 * starts the flow.
 */
package com.quarador.qqandweixin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quarador.qqandweixin.share.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class FatherWXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	//0=失败  1=成功  2=取消  3=正在进行  -1=没有安装微信
	public static final int WX_FAIL = 0;
	public static final int WX_SUCCESS = 1;
	public static final int WX_CANCEL = 2;
	public static final int WX_START = 3;
	/**
	 * Returned only by wxLogin, like WX_START; the broadcast carries only WX_FAIL, WX_SUCCESS or
	 * WX_CANCEL.
	 */
	public static final int WX_NO_APP = -1;
	//=====登录返回参数=====//
	//openid
	public static final String OPENID_KEY = "openid";
	//昵称
	public static final String NICKNAME_KEY = "nickname";
	//性别
	public static final String SEX_KEY = "sex";
	//省份
	public static final String PROVICE_KEY = "province";
	//城市
	public static final String CITY_KEY = "city";
	//头像
	public static final String HEAD_ICON_KEY = "headimgurl";
	//返回结果resultKey
	public static final String RESULT_KEY = "resultKey";
	
	/**
	 * Compared with resp.getType() in onResp; an ERR_OK response of any other type falls through
	 * to a failure broadcast.
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
	
	/**
	 * Name of the private preferences file; setAPPID and setSecret write under the two keys below,
	 * and onCreate reads them back.
	 */
	private static final String SP_Name = "WXSPName";
	private static final String APP_ID_KEY = "appIdKey";
	
	private static final String SECRET_KEY = "secretKey";
	
	
	private static final String TAG = "==============>";
	private IWXAPI mIwxapi;
	/**
	 * Created with the thread that builds the activity, so posted runnables run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler();
	
	private String appID;
	private String secret;
	/**
	 * Shown in onCreate and dismissed only in sendWXBroadCast, so it stays up until a result is
	 * sent.
	 */
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// If setAPPID or setSecret was never called, the value read here is null and ends up that
		// way in the token URL.
		appID = getStringForKey(APP_ID_KEY, this);
		secret = getStringForKey(SECRET_KEY, this);
		mIwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), appID, false); 
		// The SDK decodes the callback intent and calls onReq or onResp on this handler.
		mIwxapi.handleIntent(getIntent(), this);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show();
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are only logged; nothing is broadcast and the activity is not
		// finished here.
		Log.e(TAG, "resp.errCode:" + req.toString());
	}

	//返回码
	//ERR_OK = 0(用户同意)
    //ERR_USER_CANCEL = -2（用户取消）
	@Override
	public void onResp(BaseResp resp) {
		if (resp != null) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
					String code = null;
					try {
						// The cast sits in the try so that a response of the wrong class leaves
						// code null, which ends in a failure broadcast.
						code = ((SendAuth.Resp)resp).code;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (code != null && !code.isEmpty()) {
						//解析url
						final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + 
										   "appid=" + appID + "&" + 
									       "secret=" + secret + "&" + 
										   "code=" + code + "&" + 
									       "grant_type=authorization_code";
						// The token request blocks, so it runs on a new thread; Android rejects
						// network calls on the main thread.
						new Thread() {
							@Override
							public void run() {
								getWXAccessToken(url);
							}
						}.start();
						// Returning skips the failure broadcast below; the result is broadcast
						// later by the request chain.
						return;
					}
				}else if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
					sendWXBroadCast(WX_SUCCESS, null, this);
					return;
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				sendWXBroadCast(WX_CANCEL, null, this);
				return;
			}
		}
		// Reached for a null response, for ERR_OK with no usable code or an unknown type, and for
		// any other error code.
		sendWXBroadCast(WX_FAIL, null, this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is reused, the new callback intent goes to the same handler as in
		// onCreate.
		mIwxapi.handleIntent(intent, this);
	}
	
	private void getWXAccessToken(final String url) {
		try {
			//请求获取access_token
			final JSONObject access_token = WXUserRequest.getInstance().getWX(url);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (access_token != null) {
							//解析json对象
							String token = access_token.getString("access_token");
							String openid = access_token.getString("openid");
							if (token != null && openid != null && !token.isEmpty() && !openid.isEmpty()) {
								//解析url
								final String userurl = "https://api.weixin.qq.com/sns/userinfo?" + 
													   "access_token=" + token + "&" + 
													   "openid=" + openid;
								// The profile request also blocks, so it gets its own worker
								// thread.
								new Thread(){
									public void run() {
										getWXUserInfor(userurl);
									};
								}.start();
								return;
							}
						}
						sendWXBroadCast(WX_FAIL, null, FatherWXEntryActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						sendWXBroadCast(WX_FAIL, null, FatherWXEntryActivity.this);
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
			// Catches failures of the token request itself; sendWXBroadCast then runs on the
			// worker thread.
			sendWXBroadCast(WX_FAIL, null, this);
		}
	}
	
	private void getWXUserInfor(final String url) {
		try {
			// The whole profile JSON is passed to sendWXBroadCast, which copies the six fields it
			// needs.
			final JSONObject userInfor = WXUserRequest.getInstance().getWX(url);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (userInfor != null) {
							sendWXBroadCast(WX_SUCCESS, userInfor, FatherWXEntryActivity.this);
						}else {
							sendWXBroadCast(WX_FAIL, null, FatherWXEntryActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendWXBroadCast(WX_FAIL, null, FatherWXEntryActivity.this);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			sendWXBroadCast(WX_FAIL, null, this);
		}
	}
	
	//设置appID
	public static void setAPPID(String appid, Context context) {
		// A null or empty value, or a null context, is ignored and the stored value is left
		// unchanged.
		if (appid != null && !appid.isEmpty() && context != null) {
			WXPreUtil.setPrefString(SP_Name, Context.MODE_PRIVATE, context, APP_ID_KEY, appid);
		}
	}
	
	//设置secret
	public static void setSecret(String secret, Context context) {
		if (secret != null && !secret.isEmpty() && context != null) {
			WXPreUtil.setPrefString(SP_Name, Context.MODE_PRIVATE, context, SECRET_KEY, secret);
		}
	}
	
	//根据key获取保存的值
	public static String getStringForKey(String key, Context context) {
		// Returns null for a missing key or context, and also when nothing is stored, because null
		// is the default.
		if (key != null && !key.isEmpty() && context != null) {
			return WXPreUtil.getPrefString(SP_Name, Context.MODE_PRIVATE, context, key, null);
		}
		return null;
	}
	
	/**
	 * 发起微信登录
	 * @param scope 授权作用域, 如snsapi_userinfo
	 * @param state 请求时带上的状态参数
	 * @param context
	 * @param appID 微信appID
	 * @return WX_START, WX_NO_APP 或 WX_FAIL
	 */
	public static int wxLogin(String scope, String state, Context context, String appID) {
		// A temporary API object is registered with the given appID; the callback activity instead
		// uses the value stored by setAPPID. The result is WX_NO_APP when WeChat is not installed,
		// WX_START only when sendReq accepts the request, and WX_FAIL otherwise.
		int result = WX_FAIL;
		if (context != null && appID != null && !appID.isEmpty()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = scope;
			req.state = state;
			IWXAPI tempIwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appID, false); 
			tempIwxapi.registerApp(appID);
			if (!tempIwxapi.isWXAppInstalled()) {
				return WX_NO_APP;
			}
			boolean b = tempIwxapi.sendReq(req);
			if (b) 
				result = WX_START;
		}
		return result;
	}
	
	/**
	 * 发送结果广播并关闭页面
	 * @param result 结果码
	 */
	private void sendWXBroadCast(int result, JSONObject jsonObject, Context context) {
		Intent intent = new Intent();
		intent.setAction(WXBroadCastReceiver.ACTION);
		// Restricts delivery to receivers inside this app's package.
		intent.setPackage(context.getPackageName());
		intent.putExtra(RESULT_KEY, result);
		// If any of the six profile keys is missing, getString throws and RESULT_KEY is
		// overwritten with WX_FAIL, while extras already copied stay on the intent.
		if (jsonObject != null) {
			try {
				intent.putExtra(OPENID_KEY, jsonObject.getString(OPENID_KEY));
				intent.putExtra(NICKNAME_KEY, jsonObject.getString(NICKNAME_KEY));
				intent.putExtra(SEX_KEY, jsonObject.getString(SEX_KEY));
				intent.putExtra(PROVICE_KEY, jsonObject.getString(PROVICE_KEY));
				intent.putExtra(CITY_KEY, jsonObject.getString(CITY_KEY));
				intent.putExtra(HEAD_ICON_KEY, jsonObject.getString(HEAD_ICON_KEY));
			} catch (Exception e) {
				e.printStackTrace();
				intent.putExtra(RESULT_KEY, WX_FAIL);
			}
		}
		context.sendBroadcast(intent);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Finishing after every broadcast closes this activity once a result has been sent.
		this.finish();
	}
}
