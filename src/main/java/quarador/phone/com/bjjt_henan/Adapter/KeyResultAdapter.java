/*
 * Runs a city-scoped keyword search for places through the Baidu map search client and lists each
 * match's name and address. The constructor creates one search client and one reusable option
 * object; setCityName changes the city on that option, refresh sets the keyword and starts a
 * search, and the result listener replaces the list and redraws. Results arrive later through the
 * callback, so the rows show the previous matches until it runs. refresh and destroy both use the
 * same client, so destroy belongs after the last search.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.quarador.bjjt.util.UiUtil;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;

public class KeyResultAdapter extends BaseAdapter {

    private Context mContext;
    private List<PoiInfo> infoLists;
    /**
     * Shared search settings; city and keyword are changed on this one object instead of building
     * a new one per search.
     */
    private PoiCitySearchOption option;
    private PoiSearch search;

    public KeyResultAdapter(Context context) {
        this.mContext = context;
        initData();
    }

    /**
     * Null or empty names become "", the same city the option starts with; option is already set
     * by the constructor, so the city is always applied.
     */
    public void setCityName(String name){
        if(TextUtils.isEmpty(name)){
            name = "";
        }
        if(option != null){
            option.city(name);
        }

    }

    public List<PoiInfo> getInfoLists() {
        return infoLists;
    }

    public void setInfoLists(List<PoiInfo> infoLists) {
        this.infoLists = infoLists;
        notifyDataSetChanged();
    }

    private void initData(){
        if(search == null){
            search = PoiSearch.newInstance();
            search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult res) {
                    // A missing result or missing match list shows an error toast and keeps the
                    // old rows; a present list, even an empty one, replaces them.
                    if(res!=null && res.getAllPoi()!=null){
                        infoLists = res.getAllPoi();
                        notifyDataSetChanged();
                    }else{
                        UiUtil.showToast(mContext,"检索位置失败，请检查定位权限和网络连接");
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult result) {

                }
            });
        }

        if(option == null){
            option = new PoiCitySearchOption().city("");
        }

    }

    public void refresh(CharSequence prefix){

        // The keyword is lowercased before searching, so "ABC Road" is sent as "abc road"; prefix
        // must not be null.
        String prefixString = prefix.toString().toLowerCase();

        // keyword() changes the shared option and returns it, so the city from setCityName travels
        // with every search.
        search.searchInCity(option.keyword(prefixString));

    }

    /**
     * Ends the search and drops its listener when the screen closes.
     */
    public void destroy(){
        search.destroy();
    }

    @Override
    public int getCount() {
        return infoLists == null ? 0 : infoLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the place name rather than the whole place object, so a caller reading the item
        // gets the display text.
        return infoLists.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_keyresult_item,null);
            holder.nameTV = (TextView) convertView.findViewById(R.id.keyresult_tv_name);
            holder.addTV = (TextView) convertView.findViewById(R.id.keyresult_tv_address);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTV.setText(infoLists.get(position).name);
        holder.addTV.setText(infoLists.get(position).address);
        return convertView;
    }

    private class ViewHolder{
        public TextView nameTV;
        public TextView addTV;
    }
}
