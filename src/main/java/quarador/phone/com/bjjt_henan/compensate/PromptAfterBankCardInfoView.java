/*
 * Shows a tip screen with claim amounts from payBeans, then leads on to the evaluation form. The
 * two-party layout shows both the user's own party and the other party. setUnqualifylist must be
 * called before init, because initView reads ifSingle only once. That flag picks the single-car
 * layout, which hides the other party's rows and uses payBeans[0], or the two-party layout, which
 * picks beans by their "party" field. An amount of "0" on either side fills in the zero-settlement
 * notice through showInfo. The back button tears the form down through OnDestroy and then
 * closeForm.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;

public class PromptAfterBankCardInfoView extends LFView implements View.OnClickListener{
	
	private Context context = null;
	private View view = null;
	
	/**
	 * Supplied by the caller. Each bean is read for "party", "cpsmoney" and "cpsresult", and the
	 * own-party bean also for "casecarno".
	 */
	private EntityBean[] payBeans;
	/***
	 * 提交按钮
	 * */
	private View btn_promptafterbankcardinfo;
	private TextView tv_title;//标题
	
	
	private TextView tv_monney;//金额
	private TextView tv_monney1;//对方金额
	
	/***
	 * 返回事件
	 * */
	private LinearLayout hn_btn_back;
	/**
	 * Only the exact string "0" selects the single-car layout; null or any other value takes the
	 * two-party path.
	 */
	private String ifSingle;
	private String casecarno;
	private String appcaseno;
	private TextView tv_explain_he;
	private TextView tv_explain_me;
	private LinearLayout ll_payhe;
	private LinearLayout ll_payhe2;
	private LinearLayout ll_payme;

	public PromptAfterBankCardInfoView(Context context,String appcaseno,EntityBean[] payBeans) {
		super(context);
		this.context = context;
		this.appcaseno = appcaseno;
		this.payBeans = payBeans;
	}
	
	/**
	 * Must run before init for the flag to have any effect.
	 */
	public void setUnqualifylist(String ifSingle){
	     this.ifSingle = ifSingle;	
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
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		initView();
		regEvent(true);
	}

	private void initView() {
		view = View.inflate(context,R.layout.view_promptafterbankcardinfo,null);
		
		btn_promptafterbankcardinfo = (Button) view.findViewById(R.id.btn_promptafterbankcardinfo);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		
		
		tv_monney = (TextView)view.findViewById(R.id.tv_monney);
		tv_monney1 = (TextView)view.findViewById(R.id.tv_monney1);
		tv_explain_he = (TextView)view.findViewById(R.id.tv_explain_he);
		tv_explain_me = (TextView)view.findViewById(R.id.tv_explain_me);
		
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("温馨提示");
		
		EntityBean otherBean = null ;
		EntityBean myBean =  null;
		TextView infoTV = (TextView)view.findViewById(R.id.tv_info);
		if(ifSingle != null && ifSingle.equals("0")){//单车
			 ll_payhe = (LinearLayout) view.findViewById(R.id.ll_payhe);
			 ll_payhe.setVisibility(View.GONE);
			 ll_payhe2 = (LinearLayout) view.findViewById(R.id.ll_payhe2);
			 ll_payhe2.setVisibility(View.GONE);
			 ll_payme = (LinearLayout) view.findViewById(R.id.ll_payme);
			 myBean = payBeans[0];
			 
			 infoTV.setText("己方理赔金额为  ");
		}else{
			// A bean with party "1" becomes myBean and one with "0" becomes otherBean; other
			// values are ignored, and a later duplicate replaces an earlier one. Both beans are
			// read directly below, so this path expects the array to hold one of each.
			for(int i=0;i<payBeans.length;i++){
				String ownother = payBeans[i].getString("party");
				if(TextUtils.equals(ownother, "1")){
					myBean = payBeans[i];
				}else if(TextUtils.equals(ownother, "0")){
					otherBean = payBeans[i];
				}
			}
			infoTV.setText("甲方理赔金额为  ");
			String cpsmoney1 = otherBean.getString("cpsmoney");
			// A null or empty amount is shown as "-", which never equals "0", so it does not bring
			// up the zero-settlement notice.
			if(TextUtils.isEmpty(cpsmoney1)){
				cpsmoney1 = "-";
			}
			String feeinstructions1 = otherBean.getString("cpsresult");
			tv_monney1.setText(cpsmoney1);
			tv_explain_he.setText(feeinstructions1);
			
			// The check compares text, so "0" calls showInfo but a value such as "0.00" does not.
			if( TextUtils.equals("0",cpsmoney1)){
				showInfo();
			}
		}
		 
		
		// myBean is set by either branch, so both layouts share the own-party fill that follows.
		this.casecarno = myBean.getString("casecarno");
		
		String cpsmoney = myBean.getString("cpsmoney");
		if(TextUtils.isEmpty(cpsmoney)){
			cpsmoney = "-";
		}
		String feeinstructions = myBean.getString("cpsresult");
		tv_monney.setText(cpsmoney);
		tv_explain_me.setText(feeinstructions);
		
		// When both sides are "0", showInfo runs twice with the same text, so the screen ends up
		// the same.
		if( TextUtils.equals("0",cpsmoney)){
			showInfo();
		}
		
	}
	
	private void showInfo(){
		TextView info1 = (TextView) view.findViewById(R.id.prompt_tv_info1);
		TextView info2 = (TextView) view.findViewById(R.id.prompt_tv_info2);
		info1.setText("您的案件被保险公司按拒赔（零结）处理。");
		info2.setText("详细信息请致电保险公司询问。");
	}
	
	private void regEvent(boolean b) {
		if(btn_promptafterbankcardinfo != null)btn_promptafterbankcardinfo.setOnClickListener(b? this : null);
		if(hn_btn_back != null) hn_btn_back.setOnClickListener(b? this : null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			OnDestroy();
			closeForm();
			break;
		case R.id.btn_promptafterbankcardinfo:
			// Only the case number is passed on; the payment beans stay with this form.
			EvaluateView view = new EvaluateView(context,appcaseno);
			FrameworkManager.getInstance().showNewForm(context, view);
			break;
		default:
			break;
		}
	}
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		// Detaches the listeners before the view is dropped, so the inflated widgets no longer
		// call back into this form.
		regEvent(false);
		view = null;
	}
}
