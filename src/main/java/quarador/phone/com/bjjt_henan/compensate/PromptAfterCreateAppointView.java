/*
 * Shows a tip screen after an appointment is created; on confirm it fetches the logged-in car
 * owner's data from the server before moving on. checkDrivingLicence sends the user id, owner name
 * and token. On restate "1" it passes the returned "data" bean to either the single-accident form
 * or the accident-selection form, chosen by isSingleCar. Any other restate shows the server's
 * "redes" text, and network failures show a toast for each known failure type. The progress dialog
 * is dismissed in every callback.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

public class PromptAfterCreateAppointView extends BaseLFView implements View.OnClickListener{

	private Button bt_promptaftercreateappoint_ensure;
	private LinearLayout hn_btn_back;
	private TextView tv_title;
	private Context context = null;
	private View view = null;
	private BaseApplication mApplication;
	private String appCaseno;
	private String isSingleCar;
	private EntityBean myDrivingLiscenceBean;

	
	public PromptAfterCreateAppointView(Context c,String appcaseno) {
		super(c);
		context =c;
		this.appCaseno = appcaseno;
		// The context must be a MainActivity; any other Context fails this cast when the form is
		// built.
		mApplication = ((MainActivity)c).getAppData();
	}

	/**
	 * Only "0" leads to the single-accident form; null or any other value leads to the selection
	 * form.
	 */
	public void setIsSingleCar(String isSingleCar) {
		this.isSingleCar = isSingleCar;
	}
	
	@Override
	public void refreshByTime() {
		
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	@Override
	public void refresh() {
		
	}


	@Override
	public void init() {
		initView();
		regEvent(true);
	}
	
	private void initView(){
		view = View.inflate(context, R.layout.view_promptaftercreateappoint, null);
		bt_promptaftercreateappoint_ensure = (Button) view.findViewById(R.id.bt_promptaftercreateappoint_ensure);
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("温馨提示");
		// Unlike the other prompt screens, this one hands the case number to the help view.
		initHelpView(view, appCaseno);
		setScrollLisener(view.findViewById(R.id.bt_promptaftercreateappoint_sc));
	}
	
	private void regEvent(boolean b) {
		if(bt_promptaftercreateappoint_ensure != null) bt_promptaftercreateappoint_ensure.setOnClickListener(b ? this : null);
		if(hn_btn_back != null)hn_btn_back.setOnClickListener(b ? this : null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_promptaftercreateappoint_ensure:
				
				checkDrivingLicence();
				
				break;
			case R.id.hn_btn_back:
				closeForm();
				OnDestroy();
				break;
			default:
				break;
			}
	}
	
	
	
	private void checkDrivingLicence(){
		// Declared final so the anonymous listener below can dismiss it.
		final Dialog processDialog2 = UiUtils.showProcessDialogPro(getContext(), "加载数据中...");
		
		EntityBean bean = new EntityBean();
		
		// Relies on the login info holding a "userinfo" bean, whose "name" is sent as
		// carownername.
		EntityBean userInfo = mApplication.getLoginInfo().getBean("userinfo");
		
		bean.set("uid", mApplication.getKckpName());
		bean.set("carownername", userInfo.get("name"));
		bean.set("token", mApplication.getToken());
		
		LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/kckpAppgetCarOwner", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
			
			@Override
			public void onSuccess(String key, String service, Object result) {
				// All three callbacks guard with isShowing, so after the first dismiss the later
				// calls do nothing.
				if(processDialog2 != null && processDialog2.isShowing()){processDialog2.dismiss();}

				EntityBean bean = (EntityBean)result;
				String restate = bean.getString("restate");
				String redes = bean.getString("redes");
				
				if("1".equals(restate)){//state为1表示请求成功 0表示请求失败
					
					// Kept in a field and also passed to whichever next form is chosen, so both
					// hold the same bean.
					myDrivingLiscenceBean = bean.getBean("data");
					
					// TextUtils.equals handles a null isSingleCar, which falls to the selection
					// form.
					if(TextUtils.equals("0",isSingleCar)){//单车
						SingleAccidentLoadingView singleaccidentloadingview = new SingleAccidentLoadingView(context,appCaseno,myDrivingLiscenceBean);
						FrameworkManager.getInstance().showNewForm(context, singleaccidentloadingview);
					}else{
						NewSelectAccidentView selectaccidentview = new NewSelectAccidentView(context,appCaseno,myDrivingLiscenceBean);
						FrameworkManager.getInstance().showNewForm(context, selectaccidentview);
					}
					
				}else{
					UiUtil.showToast(context, redes);
				}
			}
			
			@Override
			public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
				if(processDialog2 != null && processDialog2.isShowing()){processDialog2.dismiss();}
				
				// Result types other than Failure and NoNetWorks close the dialog without any
				// message.
				if (resultType == LoadDataManagerFather.ResultType.Failure) {
					UiUtil.showToast(context, "连接超时，请检查网络后重试。");
				} else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
					UiUtil.showToast(context, "无网络连接，请检查您的网络");
				}
			}
			
			@Override
			public void onFinished(String key, String service) {
				if(processDialog2 != null && processDialog2.isShowing()){processDialog2.dismiss();}
			}
		});
	}
}
