/*
 * Shows a grid of accident photos. The constructor keeps the EntityBean array, setType picks
 * between response and loss pictures, and init inflates the layout, titles it by type and hands
 * both the type and the array to an AccidentPicAdapter for the GridView. setType has to be called
 * before init, because init reads type once for both the title and the adapter.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.Adapter.AccidentPicAdapter;
import quarador.phone.com.bjjt_henan.R;

/**
 * 事故照片界面
 */
public class AccidentPicView extends LFView {
	private Context mContext;
	private View mView;
	private GridView mGridView;
	private EntityBean[] baseBean;
	/**
	 * Defaults to 0, so without setType the screen is titled as response pictures; every other
	 * value selects the loss title.
	 */
	private int type;

	/**
	 * 构造函数
	 */
	public AccidentPicView(Context c, EntityBean[] mBean) {
		super(c);
		mContext = c;
		baseBean = mBean;
	}

	/** 设置type 类型 */
	public void setType(int t) {
		type = t;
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

		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_accidentpics, null);
		if (mView != null) {
			TextView leftTV = (TextView) mView.findViewById(R.id.tv_title);
			if (type == 0) { // 响应
				leftTV.setText(R.string.response_pictures);
			} else { // 损失
				leftTV.setText(R.string.loss_pictures);
			}

			mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the other accident screens, the back button only closes the form
					// here; the grid, adapter and bean array stay referenced until OnDestroy runs.
					closeForm();
				}
			});

			mGridView = (GridView) mView.findViewById(R.id.apic_gridview);

			mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			AccidentPicAdapter mAdapter = new AccidentPicAdapter(mContext);
			mAdapter.setType(type);
			mAdapter.setLists(baseBean);
			mGridView.setAdapter(mAdapter);
		}
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
		// Checked for null because OnDestroy can run when init returned early on a null context
		// and never found the grid.
		if (null != mGridView) {
			mGridView.setAdapter(null);
		}

		mGridView = null;
		baseBean = null;
	}
}
