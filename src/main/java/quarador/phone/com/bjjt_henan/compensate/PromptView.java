/*
 * Shows the first tip screen of a case. The submit button asks the server for a new case number
 * and then opens the accident-type form with it. The police button confirms in a dialog, then
 * opens the phone dialer with 110 filled in. init inflates the layout, sizes the tips image, hooks
 * the listeners and sets up help and scroll handling on the inflated view. Server replies use
 * restate "1" for success; otherwise the "redes" text is shown as a toast.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

public class PromptView extends BaseLFView implements View.OnClickListener{
	
	private Context context = null;
	private View view = null;
	
	/***
	 * 接案提交按钮
	 * */
	private Button bt_prompt;
	private TextView tv_title;
	private LinearLayout hn_btn_back;
	/**
	 * Kept in a field so the request callbacks can dismiss it; each submit tap replaces it with a
	 * new dialog.
	 */
	private Dialog processDialog;
	private Button bt_prompt_callpolice;
	private BaseApplication mApplication;
	private ImageView tipsTV;
	
	public PromptView(Context context){
		super(context);
		this.context = context;
		// Requires a MainActivity context; any other Context fails this cast when the form is
		// built.
		mApplication = ((MainActivity)context).getAppData();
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
		initHelpView(view, null);
		// Needs the inflated view, so it has to follow initView.
		setScrollLisener(view.findViewById(R.id.promt_sv));
	}
	
	private void initView() {
		view = View.inflate(context,R.layout.view_prompt,null);
		bt_prompt = (Button) view.findViewById(R.id.bt_prompt);
		bt_prompt_callpolice = (Button) view.findViewById(R.id.bt_prompt_callpolice);
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("温馨提示");
		tipsTV = (ImageView) view.findViewById(R.id.promt_tv_tips2);
		setViewSize();
	}
	
	
	private void setViewSize(){
		// Index 0 of the helper's result is used as the width and index 1 as the height, both
		// derived from the icon_tips2 resource.
		int[] tipsSize = CommontUtils.getViewSize(context, R.mipmap.icon_tips2, 20);
		ViewGroup.LayoutParams tipsP = tipsTV.getLayoutParams();
		tipsP.width = tipsSize[0];
		// The existing layout params object is changed in place rather than set again on the view.
		tipsP.height = tipsSize[1];
	}
	
	private void regEvent(boolean b) {
		if(bt_prompt != null)bt_prompt.setOnClickListener(b? this : null);
		if(bt_prompt_callpolice != null)bt_prompt_callpolice.setOnClickListener(b? this : null);
		if(hn_btn_back != null)hn_btn_back.setOnClickListener(b? this : null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			closeForm();
			OnDestroy();
			break;
		case R.id.bt_prompt:
			CreateAppCaseNumber();
			break;
		case R.id.bt_prompt_callpolice:
			// The cancel listener is empty; only the confirm button leads on to checkPhone.
			UiUtils.showDialog(getContext(), null, "提示", "请您立即拨打110报警，报警后在现场等待交通警察处理", "取消", "拨打110", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPhone();	
				}
			});
			break;
		default:
			break;
		}
	}
	
	
	private void checkPhone(){
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still places
		// the call, so no call permission is involved.
		Uri uri = Uri.parse("tel:110");
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		// NEW_TASK lets startActivity work from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 生成案件号
	 */
	public void CreateAppCaseNumber() {
		// The try only covers building and sending the request; exceptions thrown later inside the
		// callbacks are not caught here.
		try {
			processDialog = UiUtil.showProcessDialog(context,"加载数据中...");
			
			EntityBean bean = new EntityBean();
			
			bean.set("areaid", mApplication.getAreaid());
			bean.set("uid", mApplication.getKckpName());
			bean.set("token",mApplication.getToken());

			// Sends the area id, user id and token. On restate "1", the "appcaseno" inside the
			// "data" bean becomes the case used by ChooseAccidentTypeView.
			LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(),"kckphnapprest/kckpCreateAppCaseNo",bean, new LoadDataManagerFather.OnRequestCompleteListener() {

								@Override
								public void onSuccess(String key,String service, Object result) {
									if(processDialog != null && processDialog.isShowing()){processDialog.dismiss();}

									EntityBean bean = (EntityBean) result;
									String restate = bean.getString("restate");
									if ("1".equals(restate)) {// state为1表示请求成功 0表示请求失败

										EntityBean resultBean = bean.getBean("data");
										// Reads the nested "data" bean directly, so a success
										// reply is expected to carry it.
										String appCaseNo = resultBean
												.getString("appcaseno");

										ChooseAccidentTypeView chooseaccidenttypeview = new ChooseAccidentTypeView(context,appCaseNo);
										FrameworkManager.getInstance().showNewForm(context, chooseaccidenttypeview);
									} else {
										String redes = bean.getString("redes");
										UiUtil.showToast(context, redes);
									}
								}

								@Override
								public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
									if(processDialog != null && processDialog.isShowing()){processDialog.dismiss();}
									
									// Other result types close the dialog without showing a
									// message.
									if (resultType == LoadDataManagerFather.ResultType.Failure) {
										UiUtil.showToast(context, "连接超时，请检查网络后重试。");
									} else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
										UiUtil.showToast(context, "无网络连接，请检查您的网络");
									}
								}

								@Override
								public void onFinished(String key, String service) {
									if(processDialog != null && processDialog.isShowing()){processDialog.dismiss();}
								}
					});

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
