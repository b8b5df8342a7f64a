/*
 * Builds the loss information screen in code. init creates a vertical LinearLayout, adds an
 * inflated title bar with a back button, then appends one card per EntityBean built by
 * getInfoView. Each card titles the party from its "party" field and the number of records, and
 * shows fee amount, duty text, owner name, car number and phone. The bean array must be non-null
 * when init runs, because the loop reads its length; an empty array gives a screen with only the
 * title bar.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

/**
 * 损失信息界面
 */
public class LossInfoView extends LFView {
	private Context mContext;
	private LinearLayout mView;
	private EntityBean[] baseBean;

	/**
	 * 构造函数
	 */
	public LossInfoView(Context c, EntityBean[] mBean) {
		super(c);
		mContext = c;
		baseBean = mBean;
	}

	// =======================================================
	// 重写父类方法

	/** 获取Form界面的属性 */
	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	/** 刷新数据 */
	@Override
	public void refresh() {
	}

	/** 定时刷新 */
	@Override
	public void refreshByTime() {

	}

	/** 获取界面实现 */
	@Override
	public View getView() {
		return mView;
	}

	/** 全局初始化 */
	@Override
	public void init() {
		if (mContext == null) {
			return;
		}

		mView = new LinearLayout(mContext);
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setBackgroundColor(mContext.getResources().getColor(R.color.backgroudColor));
		

		View titleView = LayoutInflater.from(mContext).inflate(
				R.layout.common_titlehn_layout, null);
		TextView leftTV = (TextView) titleView.findViewById(R.id.tv_title);
		leftTV.setText(R.string.loss_info);
		
		titleView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeForm();
				// OnDestroy drops both the layout and the bean array, so after the back button
				// this instance holds no data.
				OnDestroy();
			}
		});
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.addView(titleView, titleParams);

		for (int i = 0; i < baseBean.length; i++) {
			View view = getInfoView(baseBean[i]);
			LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mView.addView(view, otherParams);
		}
	}

	private View getInfoView(EntityBean bean) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_lossinfo, null);

		TextView infoTV = (TextView) view.findViewById(R.id.linfo_tv_title);
		String ownother = bean.getString("party"); // 1 ： 甲方 0 ：乙方
		// "1" and "0" are the only values handled; any other value, including null, leaves the
		// layout's own title text, and TextUtils.equals accepts null without throwing.
		if (TextUtils.equals("1", ownother)) { // 甲方

			// The title depends on the whole array, not just this bean: one record with party "1"
			// is titled 本方信息, while two or more records give that party the accident_my_info
			// string instead.
			if (baseBean.length == 1) {// 如果只有一条 甲方显示为本方信息
				infoTV.setText("本方信息");
			}else {
				infoTV.setText(R.string.accident_my_info);
			}

			
		} else if (TextUtils.equals("0", ownother)) { // 乙方
			infoTV.setText(R.string.accident_other_info);
		}

		TextView moneyTV = (TextView) view.findViewById(R.id.linfo_tv_num);
		String info = bean.getString("feepaymoney");
		// Empty or null amounts show "-"; otherwise the unit is appended, so "1200" becomes
		// "1200元".
		if (TextUtils.isEmpty(info)) {
			info = "-";
		} else {
			info += "元";
		}
		moneyTV.setText(info);

		TextView stateTV = (TextView) view.findViewById(R.id.linfo_tv_state);
		stateTV.setText(CommontUtils.getDutyStr(bean.getString("dutytype")));

		TextView nameTV = (TextView) view.findViewById(R.id.linfo_tv_name);
		nameTV.setText(bean.getString("carownname"));

		TextView carnumTV = (TextView) view.findViewById(R.id.linfo_tv_carnum);
		carnumTV.setText(bean.getString("casecarno"));

		TextView phoneTV = (TextView) view.findViewById(R.id.linfo_tv_phonenum);
		phoneTV.setText(bean.getString("carownphone"));

		return view;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
		baseBean = null;
	}
}
