/*
 * Shows one row per record, with a time and an amount prefixed by a plus sign, from EntityBean
 * data given either as a list or as an array. Neither setData overload calls notifyDataSetChanged,
 * so callers refresh the list view after loading data.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;

public class RedpackageAdapter extends BaseAdapter {

    private Context mContext;
    private List<EntityBean> lists;

    public RedpackageAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list as the backing list without copying it.
     */
    public void setData(List<EntityBean> rpData) {
        lists = rpData;
    }

    /**
     * Copies the array into the adapter's own list, clearing and reusing an existing list. If a
     * list was earlier passed to the other overload, that same list is cleared and refilled.
     */
    public void setData(EntityBean[] datas) {
        if (lists == null) {
            lists = new ArrayList<EntityBean>();
        }
        lists.clear();
        for (EntityBean data : datas) {
            lists.add(data);
        }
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_redpackage_item, null);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.rp_item_tv_time);
            viewHolder.momneyTV = (TextView) convertView.findViewById(R.id.rp_item_tv_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = lists.get(position);
        String money = bean.getString("money");
        // A missing amount shows as "+ 0.0". Any other text is shown unchanged after the prefix,
        // so "5" shows as "+ 5".
        if (TextUtils.isEmpty(money)) {
            money = "0.0";
        }
        viewHolder.momneyTV.setText("+ " + money);

        String ctime = bean.getString("time");
        // A null or empty time is replaced by an empty string before display.
        if (TextUtils.isEmpty(ctime)) {
            ctime = "";
        }
        viewHolder.timeTV.setText(ctime);
        return convertView;
    }

    private class ViewHolder {
        private TextView timeTV;
        private TextView momneyTV;
    }
}
