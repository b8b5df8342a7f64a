/*
 * Feeds the driving-route grid: each cell shows "方案N", the route duration in minutes and its
 * distance in kilometres. setLists replaces the list and refreshes the grid, and getCount reports
 * 0 while no list is set.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;

public class NavLinesAdapter extends BaseAdapter {

    private Context mContext;
    private List<DrivingRouteLine> lists;

    public NavLinesAdapter(Context context){
        this.mContext = context;
    }

    public void setLists(List lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public List<DrivingRouteLine> getLists() {
        return lists;
    }

    @Override
    public int getCount() {
        return lists == null ? 0:lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused through a ViewHolder kept in the view tag, so the three lookups run
        // only when a cell is first inflated.
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_navlines_item,null);
            holder.typeTV = (TextView) convertView.findViewById(R.id.navlines_tv_type);
            holder.distanceTV = (TextView) convertView.findViewById(R.id.navlines_tv_distance);
            holder.timeTV = (TextView) convertView.findViewById(R.id.navlines_tv_time);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        DrivingRouteLine data = lists.get(position);
        holder.typeTV.setText("方案" + (position + 1));
        // Seconds divided by 60 and rounded give minutes; for example, 150 s gives 2.5, which
        // rounds to 3 "分钟".
        float second = data.getDuration() / 60.0f;
        holder.timeTV.setText(Math.round(second) + "分钟");//默认分钟
        // Metres divided by 1000 and shown with one decimal place; for example, 12345 m shows as
        // "12.3公里".
        float distance = data.getDistance() / 1000.0f;
        holder.distanceTV.setText(String.format("%.1f",distance) + "公里");
        return convertView;
    }

    private class ViewHolder{
        private TextView typeTV;      //标题
        private TextView distanceTV;  //距离
        private TextView timeTV;      //时间
    }
}
