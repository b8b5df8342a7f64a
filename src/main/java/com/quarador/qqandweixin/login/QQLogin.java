/*
 * Runs QQ login through the QQ SDK and reports a combined token-and-profile JSON to a
 * caller-supplied listener. The constructor builds mTencent and the internal BaseUiListener;
 * qqLogin casts the stored context to Activity and starts login with that listener. On a non-empty
 * reply, getUserInfo checks ret, stores the openid and token on mTencent, then requests the
 * profile and merges chosen fields into a new JSON passed to onResultListener.onComplete. Failures
 * arrive as onError with null or the SDK's UiError, and cancels are forwarded; with no listener
 * set, every outcome is dropped.
 */
package com.quarador.qqandweixin.login;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin {
	private String appId;
	private Context context;
	private Tencent mTencent;
	/**
	 * Internal listener handed to the SDK; onResultListener is the caller's listener that receives
	 * the final result.
	 */
	private IUiListener listener;
	private IUiListener onResultListener;
	
	public QQLogin(Context context, String appid) {
		this.context = context;
		this.appId = appid;
		mTencent = Tencent.createInstance(appId, context.getApplicationContext());
		listener = new BaseUiListener();
	}
	
	public void setAppId(String appID) {
		
	}
	
	public void setOnResultListener(IUiListener onResultListener) {
		this.onResultListener = onResultListener;
	}
	
	public void qqLogin() {
		if (context != null) {
			// Requests the "all" scope; the stored context must be an Activity or this cast
			// throws.
			mTencent.login((Activity)context, "all", listener);
		}else if (onResultListener != null) {
			onResultListener.onError(null);
		}
	}
	
	//再次调用得到QQ用户信息方法
		private void getUserInfo(JSONObject loginJsonObject) {
			try {
	    		// A non-zero ret sends onError(null) without asking for the profile.
	    		int ret = loginJsonObject.getInt("ret");
	    		if (ret == 0) {
	    			//解析登录返回的json
		    		final String token = loginJsonObject.getString("access_token");
		    		final String expires = loginJsonObject.getString("expires_in");
		    		final String openID = loginJsonObject.getString("openid");
		    		mTencent.setOpenId(openID);
		    		// The openid and token must be set first, because UserInfo is built from
		    		// mTencent.getQQToken().
		    		mTencent.setAccessToken(token, expires);
		    		UserInfo qqInfo = new UserInfo(context, mTencent.getQQToken());
		    		qqInfo.getUserInfo(new IUiListener() {
						
						@Override
						public void onComplete(Object result) {
							try {
								JSONObject jsonObject = (JSONObject)result;
								// A null profile, or no listener, skips the merge and falls
								// through to onError(null) below.
								if (jsonObject != null && onResultListener != null) {
									// Output keys are access_token, expires_in, openid, nickname,
									// gender, province, city and four avatar URLs; a missing
									// profile field throws and becomes onError(null).
									JSONObject tempJSONobject = new JSONObject();
									//基本
									tempJSONobject.put("access_token", token);
									tempJSONobject.put("expires_in", expires);
									tempJSONobject.put("openid", openID);
									//昵称
									tempJSONobject.put("nickname", jsonObject.getString("nickname"));
									tempJSONobject.put("gender", jsonObject.getString("gender"));
									//省份
									tempJSONobject.put("province", jsonObject.getString("province"));
									//城市
									tempJSONobject.put("city", jsonObject.getString("city"));
									//头像
									tempJSONobject.put("figureurl", jsonObject.getString("figureurl"));
									tempJSONobject.put("figureurl_1", jsonObject.getString("figureurl_1"));
									tempJSONobject.put("figureurl_qq_1", jsonObject.getString("figureurl_qq_1"));
									tempJSONobject.put("figureurl_qq_2", jsonObject.getString("figureurl_qq_2"));
									onResultListener.onComplete(tempJSONobject);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (onResultListener != null) {
								onResultListener.onError(null);
							}
						}
						
						@Override
						public void onError(UiError error) {
							if (onResultListener != null) {
								onResultListener.onError(error);
							}
						}
						
						@Override
						public void onCancel() {
							if (onResultListener != null) {
								onResultListener.onCancel();
							}
						}
					});
	    		}else {
		    		if (onResultListener != null) {
						onResultListener.onError(null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (onResultListener != null) {
					onResultListener.onError(null);
				}
			}
		}
	 
	 public class BaseUiListener implements IUiListener{  
		 
		 @Override  
	     public void onComplete(Object response) {  
	         //判断结果  
	         if (null == response) {  
	             //返回为空 登录失败  
	        	 if (onResultListener != null)
	        		 onResultListener.onError(null);
	        	 return;  
	         }  
	         JSONObject jsonResponse = (JSONObject) response;  
	         // An empty JSON object counts as a failed login, like a null response.
	         if (null != jsonResponse && jsonResponse.length() == 0) {  
	        	 if (onResultListener != null)
	        		 onResultListener.onError(null);  
	        	 return;  
	         }
	         //登录成功
	         //解析登录返回的json
	         getUserInfo(jsonResponse);
	     }  
	   
	     @Override  
	     public void onError(UiError e) {  
	    	 if (onResultListener != null)
	    		 onResultListener.onError(e);
	     }  
	   
	     @Override  
	     public void onCancel() {  
	    	 if (onResultListener != null)
	    		 onResultListener.onCancel();  
	     }  
	 }
}
