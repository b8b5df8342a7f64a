/*
 * Shows a single image from a URL in a zoomable PhotoView, with a title and a progress bar. init
 * inflates the layout, starts the load through the shared ImageLoader with lazily built options,
 * and then registers the back button and the framework message listener through regEvent. Closing
 * by the back button or by message -10 runs OnDestroy, which unregisters both listeners, recycles
 * the shown bitmap and clears ImageLoader's memory and disk caches, and then closes the form.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.RecycleBitmap;

import uk.co.senab.photoview.PhotoView;

public class WebViewLoad extends LFView implements View.OnClickListener,
		ILFMsgListener {
	private Context context = null;
	private View view = null;

	/**
	 * 控件
	 */
	private LinearLayout hn_btn_back;
	private String title;
	private PhotoView iv_one;
	private ProgressBar myProgressBar;

	private DisplayImageOptions options;

	private String url;

	public WebViewLoad(Context c, String title, String url) {
		super(c);
		this.context = c;
		this.title = title;
		this.url = url;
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
		// Must follow initView, since hn_btn_back is only found there; called earlier, the null
		// check would skip the click listener.
		regEvent(true);
	}

	private void initView() {
		view = View.inflate(context, R.layout.webviewload, null);
		if (view != null) {
			hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

			iv_one = (PhotoView) view.findViewById(R.id.iv_one);
			myProgressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);
			tv_title.setText(title);
			initview();
		}

	}

	private void initview() {
		ImageLoader.getInstance().displayImage(url, iv_one, getOptions(), null,
				new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// The max is reset to the reported total on each update. Once current
						// reaches total the bar is set INVISIBLE, and the GONE check below never
						// brings an INVISIBLE bar back, so it stays hidden for the rest of this
						// load.
						myProgressBar.setMax(total);
						if (current == total) {
							myProgressBar.setVisibility(View.INVISIBLE);
						} else {
							if (View.GONE == myProgressBar.getVisibility()) {
								myProgressBar.setVisibility(View.VISIBLE);
							}
							myProgressBar.setProgress(current);
						}
					}
				});

	}

	public DisplayImageOptions getOptions() {
		// Built once and then reused: images are cached in memory and on disk, and stretched to
		// exactly fill the target view.
		if (options == null) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			options = builder.build();
		}
		return options;
	}

	private void regEvent(boolean b) {
		if (hn_btn_back != null) {
			hn_btn_back.setOnClickListener(b ? this : null);
		}
		if (b)
			addILFMsgListener(this);
		else
			removeILFMsgListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			OnDestroy();
			closeForm();
			break;
		default:
			break;
		}
	}

	@Override
	public Object onLFMsg(int MsgID, Object... objects) {
		if (MsgID == -10) {
			OnDestroy();
			closeForm();
		}
		return null;
	}
	

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		regEvent(false);
		view = null;
		RecycleBitmap.recycleImageView(iv_one);
		// These clear the caches of the ImageLoader singleton, so images cached there by other
		// screens are dropped as well.
		ImageLoader.getInstance().clearDiskCache();   
        ImageLoader.getInstance().clearMemoryCache();  
	}
}
