/*
 * Lists traffic-violation records, each row showing time, place, penalty points, fine, reason and
 * handling department read from one entity of the array set by setData. Rows reuse their child
 * views through a holder kept in the view's tag, and setData only stores the array, so the caller
 * must make the list redraw.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;

import quarador.phone.com.bjjt_henan.R;

public class PeccancyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Violation entities in display order; null counts as zero rows.
     */
    private EntityBean[] lists;

    public PeccancyAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(EntityBean[] lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.length;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_peccancy_item, null);
            holder.timeTV = (TextView) convertView.findViewById(R.id.peccancy_tv_time);
            holder.addTV = (TextView) convertView.findViewById(R.id.peccancy_tv_add);
            holder.scoreTV = (TextView) convertView.findViewById(R.id.peccancy_tv_score);
            holder.payTV = (TextView) convertView.findViewById(R.id.peccancy_tv_pay);
            holder.infoTV = (TextView) convertView.findViewById(R.id.peccancy_tv_info);
            holder.policeTV = (TextView) convertView.findViewById(R.id.peccancy_tv_police);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = lists[position];
        holder.timeTV.setText(bean.getString("time"));
        holder.addTV.setText(bean.getString("address"));
        // Unit suffixes are appended to the raw field text, so "3" shows as 3分 and "200" shows as
        // 200元.
        holder.scoreTV.setText(bean.getString("degree")+"分");
        holder.payTV.setText(bean.getString("money")+"元");
        holder.infoTV.setText(bean.getString("reason"));
        holder.policeTV.setText(bean.getString("department"));
        return convertView;
    }

    private class ViewHolder {
        private TextView timeTV, addTV, scoreTV, payTV, infoTV, policeTV;
    }
}
