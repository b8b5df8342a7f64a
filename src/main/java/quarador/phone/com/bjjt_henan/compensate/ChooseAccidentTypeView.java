/*
 * Lets the user choose a single-party or two-party accident for a case and opens the photo upload
 * form to match. init inflates the layout, sizes both option tiles to dimensions computed from the
 * singlecar01 image, and registers the clicks. Each tile opens NewAccidentLoadPicView for the same
 * case number with case type "0" or "1".
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * 事故类型的选择
 */
public class ChooseAccidentTypeView extends BaseLFView implements android.view.View.OnClickListener {

	private Context context = null;
	private View view = null;
	private LinearLayout hn_btn_back;
	private TextView tv_title;
	private RelativeLayout ll_singleaccident, ll_doubleaccident;
	private String appCaseno;

	public ChooseAccidentTypeView(Context context, String appCaseNo) {
		super(context);
		this.context = context;
		appCaseno = appCaseNo;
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
		// The help view gets null here; appCaseno is used only when opening the next form.
		initHelpView(view,null);
	}

	private void initView() {
		this.view = View.inflate(context, R.layout.chooseaccidenttype, null);
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		ll_singleaccident = (RelativeLayout)view. findViewById(R.id.ll_singleaccident);
		ll_doubleaccident = (RelativeLayout)view.findViewById(R.id.ll_doubleaccident);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("选择事故类型");

		// Both tiles take width from index 0 and height from index 1 of this array, so the two
		// options always match in size.
		int[] tipsSize = CommontUtils.getViewSize(context,R.mipmap.singlecar01,16);

		setViewSize(tipsSize, ll_singleaccident);
		setViewSize(tipsSize, ll_doubleaccident);
	}

	private void setViewSize(int[] tipsSize, RelativeLayout ll_singleAccident) {
		// The cast assumes each tile sits inside a LinearLayout parent; any other layout params
		// type would throw ClassCastException.
		LinearLayout.LayoutParams kckpP = (LinearLayout.LayoutParams) ll_singleAccident.getLayoutParams();
		kckpP.width = tipsSize[0];
		kckpP.height = tipsSize[1];
		ll_singleAccident.setLayoutParams(kckpP);
	}

	private void regEvent(boolean reg) {
		if (hn_btn_back != null) {
			hn_btn_back.setOnClickListener(reg ? this : null);
		}
		if (ll_singleaccident != null) {
			ll_singleaccident.setOnClickListener(reg ? this : null);
		}
		if (ll_doubleaccident != null) {
			ll_doubleaccident.setOnClickListener(reg ? this : null);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hn_btn_back:
			OnDestroy();
			closeForm();
			break;
		case R.id.ll_singleaccident:
			//跳转到其他界面
			NewAccidentLoadPicView sView = new NewAccidentLoadPicView(context, appCaseno,0);
			// Type "0" marks a single-party case; the two-party branch below differs only in
			// passing "1".
			sView.setCaseType("0");//单方
 			FrameworkManager.getInstance() .showNewForm(context, sView);
		 
			break;
		case R.id.ll_doubleaccident:
			 
			 NewAccidentLoadPicView dView = new NewAccidentLoadPicView(context, appCaseno,0);
			 dView.setCaseType("1");//双方
			 FrameworkManager.getInstance().showNewForm(context, dView);
		 
			break;
		default:
			break;
		}
	}
}
