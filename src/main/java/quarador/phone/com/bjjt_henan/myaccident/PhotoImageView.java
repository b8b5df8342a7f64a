/*
 * Full-screen image viewer shown as a framework form. The URL list feeds a ViewPager of zoomable
 * PhotoViews, and a white "n/total" label sits on top. setCurItem may be called before init: the
 * value is only stored, and init checks it against the list and opens that page. A tap on any
 * picture, or framework message -10, goes through close(), which releases the views and closes the
 * form.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pictures to swipe through and zoom, with "n/total" on top; a tap or Back closes it.
 */
public class PhotoImageView extends LFView implements ILFMsgListener {
    private Context context;
    private List<String> urls;
    /**
     * Zero-based index of the page to show. init resets it to 0 when it is out of range.
     */
    private int curItem;
    private FrameLayout view;
    private ViewPager viewPager;
    private TextView indexTV;
    private DisplayImageOptions options;

    public PhotoImageView(Context c, List<String> urls) {
        super(c);
        this.context = c;
        // A null list becomes an empty one, so the adapter and label never dereference null. With
        // no URLs the pager has no pages and the label stays blank.
        this.urls = urls == null ? new ArrayList<String>() : urls;
    }

    public void setCurItem(int curItem) {
        // Before init the pager is null, so only the stored value changes. After init the pager
        // jumps there without animation.
        this.curItem = curItem;
        if (viewPager != null) {
            viewPager.setCurrentItem(curItem, false);
        }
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
        // Null until init runs and again after OnDestroy.
        return view;
    }

    @Override
    public void init() {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the PhotoView itself, because instantiateItem returns
                // that view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(context);
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View v, float x, float y) {
                        close();
                    }
                });
                // Every page shares the one options object from getOptions, so the cache settings
                // are built only once.
                ImageLoader.getInstance().displayImage(urls.get(position), photoView, getOptions());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view when the pager drops a page keeps only nearby pages in the
                // container.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        view.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        indexTV = new TextView(context);
        indexTV.setTextColor(Color.WHITE);
        indexTV.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 20 dp converted to pixels; at density 3.0 that is 60 px below the top.
        lp.topMargin = (int) (20 * context.getResources().getDisplayMetrics().density);
        view.addView(indexTV, lp);

        // For example, with 5 URLs a stored index of 7, or of -1, falls back to 0, and the label
        // reads "1/5".
        if (curItem < 0 || curItem >= urls.size()) {
            curItem = 0;
        }
        viewPager.setCurrentItem(curItem, false);
        // The label is set here directly, instead of relying on the page listener to report the
        // starting page.
        showIndex(curItem);
        addILFMsgListener(this);
    }

    private void showIndex(int position) {
        // Uses a one-based position: index 2 of 5 shows "3/5".
        if (indexTV != null && urls.size() > 0) {
            indexTV.setText((position + 1) + "/" + urls.size());
        }
    }

    private DisplayImageOptions getOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    private void close() {
        // OnDestroy runs first and drops the listener and view references, then the framework
        // closes the form.
        OnDestroy();
        closeForm();
    }

    @Override
    public Object onLFMsg(int MsgID, Object... objects) {
        // Only ID -10 does anything. Every message, handled or not, returns null.
        if (MsgID == -10) {
            close();
        }
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Unregistering means a later -10 message no longer reaches this closed viewer.
        removeILFMsgListener(this);
        view = null;
        viewPager = null;
        indexTV = null;
    }
}
