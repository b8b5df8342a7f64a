/*
 * Base class for a two-tab screen that keeps a RadioGroup and a ViewPager in step. init inflates
 * the layout, setData fills the two button labels and the pager adapter from the subclass's
 * getTitles and getAdapter, and setListener then attaches this class to both widgets. Tapping a
 * button moves the pager; a page change checks the matching button, shows its indicator view and
 * reports the index to itemChange. OnDestroy detaches the listeners before clearing the widget
 * references.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;

/**
 * 类的介绍：
 * 拥有tabHost和viewPage的父级
 */
public abstract class PageView extends LFView implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	public static final String TAG = "PageView";
	private Context mContext;
	private View mView;

	private RadioGroup mRGroup;
	private RadioButton mLeftRBtn;
	private RadioButton mRightRBtn;
	private ViewPager mViewPager;
	private View mLeftView;
	private View mRightView;

	/** 构造函数 */
	public PageView(Context c) {
		super(c);
		mContext = c;
	}

	@Override
	public View getView() {
		return mView;
	}


	@Override
	public void init() {
		if (mContext == null) {
			return;
		}
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_page, null);
		
		if (mView != null) {
			//初始化组件
			mRGroup = (RadioGroup) mView.findViewById(R.id.page_rg);
			mLeftRBtn = (RadioButton)mView.findViewById(R.id.page_rb_left);
			mRightRBtn = (RadioButton)mView.findViewById(R.id.page_rb_right);
			mLeftView = mView.findViewById(R.id.page_view_left);
			mRightView = mView.findViewById(R.id.page_view_right);
			mViewPager = (ViewPager)mView.findViewById(R.id.page_vp);
			
			setData();
			// Listeners are attached only after the adapter is set, and only when the layout
			// inflated.
			setListener(true);
		}
	}

	/** 初始化数据 */
	public void setData(){
		try {
			String[] titles = getTitles();
			// Only the first two titles are used. Fewer than two titles, or a null adapter, raise
			// an exception that the catch below just prints, so init carries on with unlabelled
			// buttons or a pager with no adapter.
			if (titles == null || titles.length < 2) {
				throw new Exception("pageView的getTitles()获取数目不对");
			}
			
			mLeftRBtn.setText(titles[0]);
			mRightRBtn.setText(titles[1]);
			
			PagerAdapter adapter = getAdapter();
			if (adapter == null) {
				throw new Exception("pageView的getAdapter()设置有误");
			}
			
			mViewPager.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置事件监听 */
	public void setListener(boolean isSet) {
		// Null checks let this run from OnDestroy even when init returned early without finding
		// the widgets.
		if (mRGroup != null) {
			mRGroup.setOnCheckedChangeListener(isSet ? this : null);
		}
		
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(isSet ? this : null);
		}
	}

	// =========================重写该类的抽象方法========================
	/** 设置标题 */
	public abstract String[] getTitles();

	/** 设置Adapter */
	public abstract PagerAdapter getAdapter();

	/** viewPage的页面改变 ，index：当前页面索引 */
	public abstract void itemChange(int index);

	// ======================================================================

	/** 改变tabHost的状态 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The count comes from a fresh getAdapter call, not from the pager's own adapter. With a
		// one-page adapter the right button cannot move the pager, so it only swaps the indicator
		// views; with an empty adapter the left button does the same.
		int size = getAdapter().getCount();
		switch (checkedId) {
		case R.id.page_rb_left:
			if (size >= 1) {
				mViewPager.setCurrentItem(0, true);
			}else{
				mLeftView.setVisibility(View.VISIBLE);
				mRightView.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.page_rb_right:
			if (size >= 2) {
				mViewPager.setCurrentItem(1, true);
			}else{
				mLeftView.setVisibility(View.INVISIBLE);
				mRightView.setVisibility(View.VISIBLE);
			}
			
			break;
		default:

			break;
		}

	}

	/** 改变ViewPage布局改变 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int index) {
		if (index == 0) {
			// Checking the button fires onCheckedChanged, which asks the pager for the page it
			// already shows.
			mLeftRBtn.setChecked(true);
			mLeftView.setVisibility(View.VISIBLE);
			mRightView.setVisibility(View.INVISIBLE);
		} else if (index == 1) {
			mRightRBtn.setChecked(true);
			mLeftView.setVisibility(View.INVISIBLE);
			mRightView.setVisibility(View.VISIBLE);
		}

		// Called for every index, including any above 1 that changes no button or indicator.
		itemChange(index);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		
		//解除事件监听
		setListener(false);
		
		mLeftView = null;
		mRightView = null;
		mLeftRBtn = null;
		mRightRBtn =null;

		if (null != mViewPager) {
			mViewPager.setAdapter(null);
		}
		mViewPager = null;
		mView = null;
	}

}
