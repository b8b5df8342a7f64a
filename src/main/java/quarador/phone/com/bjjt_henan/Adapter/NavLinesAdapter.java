/*
 * Lists candidate driving routes, each labelled by its order with a rounded duration in minutes
 * and a distance in kilometres. setLists stores the route list and redraws the rows, and getLists
 * hands the same list back to the caller, for example to pick the route behind a tapped row.
 */
package quarador.phone.com.bjjt_henan.Adapter;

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

    /**
     * Takes a raw List; any element that is not a DrivingRouteLine throws a ClassCastException
     * when its row is drawn.
     */
    public void setLists(List lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public List<DrivingRouteLine> getLists() {
        return lists;
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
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

        ViewHolder holder;
        if(convertView == null){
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
        // Labels count from 1, so position 0 becomes 方案1.
        holder.typeTV.setText("方案"+ (position + 1));
        // The duration is divided by 60 and rounded, so 1530 becomes 25.5 and then 26 minutes.
        float time = data.getDuration()/60f;
        holder.timeTV.setText(Math.round(time)+"分钟");
        // The distance is divided by 1000 and shown to one decimal place, so 12345 becomes 12.3
        // kilometres.
        float distance = data.getDistance()/1000f;
        holder.distanceTV.setText(String.format("%.1f",distance)+"公里");

        return convertView;
    }

    private class ViewHolder{

        private TextView typeTV,distanceTV,timeTV;

    }
}
