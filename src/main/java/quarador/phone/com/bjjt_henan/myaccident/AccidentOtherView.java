/*
 * Shows the other party of one accident record: init inflates the layout, sets the title and fills
 * car number, owner name, owner phone and duty text from the single EntityBean passed to the
 * constructor. getView returns null until init has run, and again after OnDestroy. The back button
 * closes the form and then releases the view. The bean must be non-null by the time init runs,
 * because every field is read from it.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

/**
 * 事故对方信息界面
 */
public class AccidentOtherView extends LFView {
	private Context mContext;
	private View mView;
	private EntityBean baseBean;

	/**
	 * 构造函数
	 */
	public AccidentOtherView(Context c, EntityBean mBean) {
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
		// Without a context nothing is inflated, so getView keeps returning null.
		if (mContext == null) {
			return;
		}

		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_accidentother, null);
		if (mView != null) {
			TextView leftTV = (TextView) mView.findViewById(R.id.tv_title);
			leftTV.setText(R.string.accident_other_info);

			mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OnDestroy clears mView after the close, so this instance shows nothing again
					// until init runs once more.
					closeForm();
					OnDestroy();
				}
			});

			TextView carnumTV = (TextView) mView
					.findViewById(R.id.aother_tv_carnum);
			TextView pesronTV = (TextView) mView
					.findViewById(R.id.aother_tv_person);
			TextView phoneTV = (TextView) mView
					.findViewById(R.id.aother_tv_phone);
			TextView dutyTV = (TextView) mView.findViewById(R.id.aother_tv_duty);

			carnumTV.setText(baseBean.getString("casecarno"));
			pesronTV.setText(baseBean.getString("carownname"));
			phoneTV.setText(baseBean.getString("carownphone"));
			// The raw dutytype code is not shown as is; CommontUtils.getDutyStr turns it into the
			// displayed text.
			dutyTV.setText(CommontUtils.getDutyStr(baseBean
					.getString("dutytype")));
		}
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
	}
}
