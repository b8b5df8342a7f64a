/*
 * Shows compensation amounts. init inflates the layout, sets the title and back button, then adds
 * one TextView per EntityBean to the result layout, each a sentence naming the party and its
 * amount. The party label depends on the "party" field and on how many records there are. The bean
 * array must be non-null by the time init runs.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.graphics.Color;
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
 * 赔款信息界面
 */
public class PayInfoView extends LFView {
	private Context mContext;
	private View mView;
	private EntityBean[] baseBean;

	/**
	 * 构造函数
	 */
	public PayInfoView(Context c, EntityBean[] mBean) {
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

		mView = LayoutInflater.from(mContext).inflate(R.layout.view_payinfo, null);
		if (mView != null) {
			TextView leftTV = (TextView) mView.findViewById(R.id.tv_title);
			leftTV.setText(R.string.pay_info);

			mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeForm();
					OnDestroy();
				}
			});

			LinearLayout resultLayout = (LinearLayout) mView.findViewById(R.id.pinfo_tv_result);
			for (int i = 0; i < baseBean.length; i++) {
				TextView tv = new TextView(mContext);
				
				String cpsMoney = baseBean[i].getString("cpsmoney");
				// A missing amount is shown as "-", and that dash is also the string passed on to
				// changeStrColor.
				if (TextUtils.isEmpty(cpsMoney)) {
					cpsMoney = "-";
				}
				
				// Stays empty for a party other than "0" or "1", so such a record still adds a
				// TextView, built from an empty sentence.
				String str = "";
				String ownother = baseBean[i].getString("party");
				if (TextUtils.equals("0", ownother)) {
					str = "乙方赔偿金额为" + cpsMoney+ " 元；";
				} else if (TextUtils.equals("1", ownother)) {
					// Example: a single record with party "1" and cpsmoney "300" reads 己方赔偿金额为300
					// 元；, while with two records the same row starts with 甲方 instead.
					if (baseBean.length == 1) {
						str = "己方赔偿金额为" + cpsMoney+ " 元；";
					}else {
						str = "甲方赔偿金额为" + cpsMoney+ " 元；";
					}
				}

				// The sentence, the amount string and Color.RED go to CommontUtils.changeStrColor,
				// whose result becomes the row text.
				tv.setText(CommontUtils.changeStrColor(str, cpsMoney,
						Color.RED));
				resultLayout.addView(tv);
			}
		}
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
	}
}
