/*
 * Shows the claim-method choice screen. The online tile opens IntentInsuranceReportView with the
 * agreement beans, case number, single-car flag and type. The service-centre tile opens
 * ServiceCenterView with only the case number. A dot pulses while the screen is shown. The back
 * button runs OnDestroy, which detaches listeners and drops the beans and view, and then
 * closeForm.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.main.ServiceCenterView;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

public class PromptAfterInsuranceReportView extends BaseLFView implements View.OnClickListener{
	
	private Context context = null;
	private View view = null;
	
	private EntityBean[]CreateAgreementbean ;
	private String singlecar;
	private String appCaseno;
	private TextView tv_title;
	private LinearLayout hn_btn_back;

	/**
	 * Stays 0 unless setTypes runs before the online tile is tapped; it is forwarded unchanged to
	 * the next form.
	 */
	private int type = 0;
	
	private LinearLayout onlineLayout;//线上理赔
	private LinearLayout cpscenterLayout;//保险中心
	
	public PromptAfterInsuranceReportView(Context context,EntityBean[]CreateAgreementbean, String appCaseno) {
		super(context);
		this.context = context;
		this.CreateAgreementbean = CreateAgreementbean;
		this.appCaseno = appCaseno;
	}
	
	/**
	 * This is the only constructor that sets singlecar; with the three-argument one, null is
	 * forwarded.
	 */
	public PromptAfterInsuranceReportView(Context context,EntityBean[]CreateAgreementbean, String appCaseno,String singlecar) {
		super(context);
		this.context = context;
		this.CreateAgreementbean = CreateAgreementbean;
		this.appCaseno = appCaseno;
		this.singlecar = singlecar;
	}
	
	public void setTypes(int type){
		this.type = type;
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
		// Runs after initView because it needs the inflated view.
		initHelpView(view, null);
	}

	private void initView() {
		view = View.inflate(context,R.layout.view_promptafterinsurancereport,null);
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("保险理赔");
		onlineLayout = (LinearLayout)view.findViewById(R.id.insurancereport_layout_online);
		cpscenterLayout = (LinearLayout)view.findViewById(R.id.insurancereport_layout_cpscenter);
		showFlash();
	}
	
	private void showFlash(){
		TextView dot = (TextView) view.findViewById(R.id.tv_flash);

		// Scales from full size down to 80% around the view's own centre, using pivots of 0.5 of
		// its width and height.
		ScaleAnimation scale= new ScaleAnimation(1.0f, 0.8f, 1f, 0.8f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(800);
		scale.setRepeatMode(Animation.REVERSE);//设置反方向执行
		// With REVERSE and INFINITE, each 800 ms pass goes from 100% to 80% and the next goes
		// back. One full pulse therefore takes 1600 ms, and the animation never stops on its own.
		scale.setRepeatCount(Animation.INFINITE);
		
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.7f);
		alpha.setDuration(800);
		alpha.setRepeatMode(Animation.REVERSE);
		alpha.setRepeatCount(Animation.INFINITE);
		// Passing true makes the scale and fade share one interpolator, so the two stay in step
		// through each pulse.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		dot.startAnimation(set);
	}

	
	private void regEvent(boolean b) {
		if(onlineLayout != null) onlineLayout.setOnClickListener(b ? this : null);
		if(cpscenterLayout != null) cpscenterLayout.setOnClickListener(b ? this : null);
		if(hn_btn_back != null)hn_btn_back.setOnClickListener(b ? this : null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			OnDestroy();
			closeForm();
			break;
		case R.id.insurancereport_layout_online:
			IntentInsuranceReportView intentView = new IntentInsuranceReportView(context,CreateAgreementbean,appCaseno,singlecar);
			intentView.setTypes(type);
			FrameworkManager.getInstance().showNewForm(context, intentView);
			break;
		case R.id.insurancereport_layout_cpscenter:
			ServiceCenterView view = new ServiceCenterView(context,appCaseno);
			FrameworkManager.getInstance().showNewForm(context, view);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		regEvent(false);
		// Runs after the listeners are detached, so no tap can reach the online branch once the
		// array is cleared.
		CreateAgreementbean = null;
		view = null;
	}
}
