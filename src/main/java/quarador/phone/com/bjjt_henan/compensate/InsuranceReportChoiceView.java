/*
 * Shows the insurance-report screen, with one button that goes onward and a back button, and hands
 * the case number, the liability beans, the single-party marker and the re-report flag to the next
 * form. Callers construct it and may call setIfSingle and setFlag; the framework then calls init,
 * which inflates the layout, wires both clicks and subscribes to framework messages, and OnDestroy
 * undoes both and drops the held references. The button opens PromptAfterInsuranceReportView, and
 * message -10 returns the app to the main view unless ifSingle is "0".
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
import com.quarador.android.ILFMsgListener;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * 主要功能：确定申请保险信息界面
 */

public class InsuranceReportChoiceView extends BaseLFView implements View.OnClickListener, ILFMsgListener {

	private Context context = null;
	private View view = null;
	private Button bt_toinsurance;
	private LinearLayout hn_btn_back;
	private TextView tv_title;
	private EntityBean[] CreateAgreementbean;// 责任认定数据（修改）
	/**
	 * Stays "-1" unless setIfSingle is called, so by default message -10 sends the app back to the
	 * main view; only "0" keeps this form open.
	 */
	private String ifSingle = "-1";// 政务云判断是否单方事故
	private String appCaseno;// 案件号
	private String flag;// 需要确认是否是重新报案的标识 1：已报按 2：未报案

	public InsuranceReportChoiceView(Context context, EntityBean[] CreateAgreementbeans, String appCaseno) {
		super(context);
		this.context = context;
		this.CreateAgreementbean = CreateAgreementbeans;
		this.appCaseno = appCaseno;

	}

	public void setIfSingle(String ifSingle) {
		this.ifSingle = ifSingle;
	}

	public void setFlag(String flag) {
		this.flag = flag;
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
		addILFMsgListener(this);

		initHelpView(view, appCaseno);
	}

	private void initView() {
		view = View.inflate(context, R.layout.view_insurancereportchoiceview, null);
		bt_toinsurance = (Button) view.findViewById(R.id.bt_toinsurance);
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("保险报案");
	}

	/**
	 * Passing false detaches this view from both controls; the null checks let the call run even
	 * before the layout has been inflated.
	 */
	private void regEvent(boolean reg) {
		if(bt_toinsurance!=null){
			bt_toinsurance.setOnClickListener(reg ? this : null);
		}
		if(hn_btn_back!=null){
			hn_btn_back.setOnClickListener(reg ? this : null);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			// Listeners and references are released before the form closes, so no later click or
			// message reaches it.
			OnDestroy();
			closeForm();
			break;

		case R.id.bt_toinsurance:
			// 跳转到报案确认界面，封装数据
			PromptAfterInsuranceReportView prompta = new PromptAfterInsuranceReportView(context, CreateAgreementbean,
					appCaseno, ifSingle);
			// Only flag "1" sets type 2 on the next form; any other value, null included, leaves
			// that form's own default type.
			if (TextUtils.equals("1", flag)) {
				prompta.setTypes(2);// 需要确认是否是重新报案的标识 1：已报按 2：未报案
			}
			FrameworkManager.getInstance().showNewForm(context, prompta);
			break;
		}
	}

	@Override
	public Object onLFMsg(int msgType, Object... values) {
		switch (msgType) {
		// 政务云----保险报案已经单方而且完成保险报案(追问框是否要赔偿点击确认回到首页出险登记）
		case -10:
			if (!TextUtils.equals(ifSingle, "0")) {
				((MainActivity) context).backToMainView();
			}
			break;
		}
		return null;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		regEvent(false);
		removeILFMsgListener(this);
		CreateAgreementbean = null;
		view = null;
	}

}
