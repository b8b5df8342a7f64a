/*
 * Supplies place suggestions for a keyword. refresh sends a city-scoped POI search, the listener
 * stores the returned PoiInfo list and calls notifyDataSetChanged, and getView binds each entry's
 * name and address into a recycled row. The constructor creates the PoiSearch and the shared
 * PoiCitySearchOption, so setCityName and refresh both depend on them. setCityName changes the
 * city on that same option, and each later refresh reuses it. destroy releases the search object
 * when the page closes.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;

/**
 * 关键字自动提示词适配器
 */
public class KeyResultAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until a search returns results or setInfoLists is called; getCount treats null as zero
     * rows.
     */
    private List<PoiInfo> infoLists;
    private PoiSearch search;
    private PoiCitySearchOption option;

    public KeyResultAdapter(Context context) {
        mContext = context;
        initData();
    }

    //设置检索城市
    public void setCityName(String cityName) {
        // A null or empty city becomes an empty string so the option never receives null; the
        // option is only null before initData has run.
        if (TextUtils.isEmpty(cityName)) {
            cityName = "";
        }
        if (option != null) {
            option.city(cityName);
        }
    }

    //设置初始化自动提示词列表
    public List<PoiInfo> getInfoLists() {
        return infoLists;
    }

    public void setInfoLists(List<PoiInfo> infoLists) {
        this.infoLists = infoLists;
        notifyDataSetChanged();
    }

    //初始化数据
    private void initData() {
        //初始化检索器
        if (search == null) {
            search = PoiSearch.newInstance();
            //检索结果监听
            search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult res) {
                    // On a failed or empty search the previous list is kept and only a toast is
                    // shown.
                    if (res == null || res.getAllPoi() == null) {
                        Toast.makeText(mContext, "检索位置失败，" +
                                        "请检查定位权限和网络连接",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    infoLists = res.getAllPoi();
                    notifyDataSetChanged();
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult result) {
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
                }
            });
        }

        if (option == null) {
            option = new PoiCitySearchOption().city("");
        }
    }

    //刷新列表
    public void refresh(CharSequence prefix) {
        // The typed text is lowercased and set as the keyword on the shared option, so the city
        // chosen through setCityName stays in place. Results arrive later through onGetPoiResult,
        // not as a return value.
        String prefixString = prefix.toString().toLowerCase();
        search.searchInCity(option.keyword(prefixString));
    }

    //页面关闭时释放检索器
    public void destroy() {
        search.destroy();
    }

    @Override
    public int getCount() {
        return infoLists == null ? 0 : infoLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the place name rather than the PoiInfo, so callers reading the selected item get
        // a String.
        return infoLists.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their two TextViews are cached in a ViewHolder tag, so
        // recycled views skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_keyresult_item, null);
            holder.nameTV = (TextView) convertView.findViewById(R.id.keyresult_tv_name);
            holder.addTV = (TextView) convertView.findViewById(R.id.keyresult_tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTV.setText(infoLists.get(position).name);
        holder.addTV.setText(infoLists.get(position).address);
        return convertView;
    }

    private class ViewHolder {
        public TextView nameTV;
        public TextView addTV;
    }

}
