/*
 * Feeds a list of LFView forms to a ViewPager and uses each form's view itself as the page key.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.android.LFView;

import java.util.List;

/**
 * Pages of a ViewPager, one per form; each page shows its form's view.
 */
public class PageAdapter extends PagerAdapter {
    private List<LFView> lists;

    public void setLists(List<LFView> lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // With no list set there are no pages, so the pager can be attached before setLists.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A View can have only one parent, so the form's view is taken off any earlier container
        // before it is added here.
        View view = lists.get(position).getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
