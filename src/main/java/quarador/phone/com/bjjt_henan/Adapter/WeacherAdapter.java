/*
 * Lists weather forecast days from an EntityBean array, skipping the first entry so that row n
 * shows lists[n+1]. Each row gets the date, an icon chosen from the weather text, the weather text
 * itself, and a temperature string formatted by WeacherDialog.getWeacherStr. setLists does not
 * refresh the view.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.widget.WeacherDialog;

public class WeacherAdapter extends BaseAdapter {

    private Context mContext;
    private EntityBean[] lists;

    public WeacherAdapter(Context context) {
        this.mContext = context;
    }

    public void setLists(EntityBean[] lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // One less than the array length because the first entry is not listed: four entries give
        // three rows.
        return lists == null ? 0 : lists.length - 1;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_weacher_item, null);
            viewHolder.dayTV = (TextView) convertView.findViewById(R.id.weacher_item_day);
            viewHolder.iconTV = (ImageView) convertView.findViewById(R.id.weacher_item_icon);
            viewHolder.weaTV = (TextView) convertView.findViewById(R.id.weacher_item_wea);
            viewHolder.tempTV = (TextView) convertView.findViewById(R.id.weacher_item_temp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Offset by one to skip the first entry. Row 0 shows lists[1], and the last row, at
        // position length-2, shows lists[length-1].
        EntityBean bean = lists[position+1];
        // 日期
        viewHolder.dayTV.setText(bean.getString("date"));
        // The same weather string drives the icon, which CommontUtils.getWeacherIcon chooses and
        // which is set as the background, and also the text label.
        String wea = bean.getString("weather");
        // 图片
        viewHolder.iconTV.setBackgroundResource(CommontUtils.getWeacherIcon(wea));
        // 天气
        viewHolder.weaTV.setText(wea);
        // 温度
        viewHolder.tempTV.setText(WeacherDialog.getWeacherStr(bean.getString("temperature")));
        return convertView;
    }

    private class ViewHolder {
        private TextView dayTV;
        private ImageView iconTV;
        private TextView weaTV;
        private TextView tempTV;
    }
}
