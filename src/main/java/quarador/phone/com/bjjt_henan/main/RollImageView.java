/*
 * Runs an auto-advancing image carousel with a row of indicator dots underneath. refresh requests
 * news items for the set newsType, and a successful reply with a non-empty "data" array goes to
 * showImgView. showImgView rebuilds one ImageView and one dot per item after a leading default
 * image, refreshes ImageAdapter and starts a Timer. Every 3 seconds the timer posts to mhandler,
 * which moves the ViewPager to the next page and wraps to the first; onPageSelected keeps curItem
 * and the enabled dot in step with manual swipes. picLists is shared by the adapter, the handler
 * and showImgView.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;

public class RollImageView extends LFView implements ViewPager.OnPageChangeListener {
    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private View view;
    /**
     * Pages in order; index 0 is the default image, and each ImageView's tag holds its EntityBean,
     * whose "imgtitle" the adapter loads.
     */
    private List<ImageView> picLists;
    /**
     * Index of the page shown; kept within 0 to picLists.size() - 1 by the wrap in handleMessage.
     */
    private int curItem;
    private Timer timer;
    private TimerTask timerTask;
    private ImageAdapter adapter;
    private String newsType;
    private DisplayImageOptions options;
    private View.OnClickListener listener;

    /**
     * Bound to the Looper of the thread that constructs this view; Timer callbacks run on a
     * background thread, so the page change is posted here instead of touching views there.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message already queued when OnDestroy runs finds view null and does nothing, so
            // the cleared viewPager is never used.
            if (view != null) {
                curItem++;
                // For example, with three pages and curItem 2, the increment gives 3, which is not
                // below 3, so the carousel returns to page 0.
                if (curItem >= picLists.size()) {
                    curItem = 0;
                }
                viewPager.setCurrentItem(curItem);
                updateCurDot(curItem);
            }
        }
    };

    public RollImageView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView() {
        return view;
    }

    //设置分类类型
    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    @Override
    public void init() {
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_rollimage, null);
            if (view != null) {
                viewPager = (ViewPager) view.findViewById(R.id.rollimage_viewpager);
                dotLayout = (LinearLayout) view.findViewById(R.id.rollimage_layout_dot);
                //设置适配器
                adapter = new ImageAdapter();
                // The adapter is attached before any data; getCount returns 0 while picLists is
                // null.
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(this);
            }
        }
    }

    /**
     * Must be called before images load: addDefault attaches the listener current at that moment,
     * and a later call does not reach an ImageView already built.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    //添加一张默认的图片
    private void addDefault(){
        EntityBean bean = new EntityBean();
        // The default page goes through ImageLoader like the server images, using a drawable URI
        // instead of a web address.
        String url = "drawable://2130903047";
        bean.set("imgtitle", url);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(listener);
        imageView.setTag(bean);
        picLists.add(imageView);
        View view = new View(context);
        // Dots are 8 dp squares styled by selector_dot; updateCurDot switches which one is
        // enabled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtil.dip2Px(8), UiUtil.dip2Px(8));
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.selector_dot);
        dotLayout.addView(view);
    }

    /**
     * 加载图片
     */
    private void showImgView(EntityBean[] lists) {
        if (this.view != null) {
            // The timer is stopped before the lists are rebuilt, so startTimer below creates a new
            // Timer and TimerTask; a cancelled Timer or an already scheduled TimerTask cannot be
            // scheduled again.
            stopTimer();
            if (picLists == null) {
                picLists = new ArrayList<>();
            } else {
                picLists.clear();
            }
            // Pages and dots are rebuilt together so dot i belongs to page i, which updateCurDot
            // relies on.
            dotLayout.removeAllViews();
            //添加默认图片
            addDefault();
            for (int i = 0; i < lists.length; i++) {
                EntityBean bean = lists[i];
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setTag(bean);
                // Tapping a server image opens CarNewsActivity with that item's bean as the
                // "databean" extra.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EntityBean cbean = (EntityBean) view.getTag();
                        if (cbean != null) {
                            Intent cintent = new Intent(context, CarNewsActivity.class);
                            cintent.putExtra("databean", cbean);
                            context.startActivity(cintent);
                        }
                    }
                });
                picLists.add(imageView);
                View view = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtil.dip2Px(8), UiUtil.dip2Px(8));
                // This margin is given in pixels, unlike the dp-based size above.
                params.leftMargin = 20;
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.selector_dot);
                dotLayout.addView(view);
            }
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
            // every page from the new picLists.
            adapter.notifyDataSetChanged();
            // With only the default page there is nothing to rotate, so the dots are hidden and no
            // timer starts.
            if (dotLayout.getChildCount() <= 1) {
                dotLayout.setVisibility(View.INVISIBLE);
            } else {
                dotLayout.setVisibility(View.VISIBLE);
                // curItem follows the page the pager shows after the reload.
                curItem = viewPager.getCurrentItem();
                updateCurDot(curItem);
                //启动定时器
                startTimer();
            }
        }
    }

    private void startTimer() {
        // Existing objects are reused; stopTimer nulls both, which is what lets this method build
        // fresh ones after a stop.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mhandler != null) {
                        mhandler.sendEmptyMessage(0);
                    }
                }
            };
        }
        // First tick after 3000 ms, then one every 3000 ms, each sending an empty message to
        // mhandler.
        timer.schedule(timerTask, 3000, 3000);
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Manual swipes update curItem, so the next timer tick continues from the page the user
        // chose.
        curItem = i;
        updateCurDot(i);
    }

    //设置当前点击点
    private void updateCurDot(int cur) {
        // Enables only the dot at index cur and disables the rest; with three dots and cur 1, dots
        // 0 and 2 end up disabled.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            dotLayout.getChildAt(i).setEnabled(i == cur);
        }
    }

    public DisplayImageOptions getOptions() {
        // Built once and cached: empty URLs and failed loads show banner, reflash shows while
        // loading, and results are cached in memory and on disk.
        if (options == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(R.mipmap.banner);
            builder.showImageOnFail(R.mipmap.banner);
            builder.showImageOnLoading(R.mipmap.reflash);//设置加载时显示的图片
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            options = builder.build();
        }
        return options;
    }

    @Override
    public void refresh() {
        // The context must be a MainActivity; the user flag and token from its app data go with
        // the request.
        BaseApplication application = ((MainActivity) context).getAppData();
        String userflag = application.getKckpName();
        String token = application.getToken();
        ApiImpI.getInstance(context).searchNews(userflag, token, newsType, new ApiImpI.RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                EntityBean bean = (EntityBean) response;
                String restate = bean.getString("restate");
                // Only restate "1" with a non-null, non-empty "data" array changes the pages; any
                // other reply, and onError, leave the current pages as they are.
                if (TextUtils.equals(restate, "1")) {
                    EntityBean[] lists = bean.getBeans("data");
                    if (lists != null) {
                        if (lists.length > 0) {
                            showImgView(lists);
                        }
                    }
                }
            }

            @Override
            public void onError(String str) {
            }
        });
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Stopping the timer first means no further ticks are scheduled while the views are being
        // released.
        stopTimer();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (picLists != null) {
            picLists = null;
        }
        if (dotLayout != null) {
            dotLayout.removeAllViews();
            dotLayout = null;
        }
        mhandler = null;
        view = null;
    }

    /**
     * Serves the ImageViews from picLists directly, so each page object is the view itself.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Page objects are the ImageViews, so an identity check is enough to match them.
            return view == o;
        }

        @Override
        public int getCount() {
            return picLists == null ? 0 : picLists.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image is requested each time a page is instantiated; the cached options from
            // getOptions let repeat loads come from memory or disk.
            ImageView imageView = picLists.get(position);
            EntityBean bean = (EntityBean) imageView.getTag();
            String imgUrl = bean.getString("imgtitle");
            ImageLoader.getInstance().displayImage(imgUrl, imageView, getOptions());
            // destroyItem removes this same view, so it can be added again when the page is
            // instantiated later.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
