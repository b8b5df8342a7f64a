/*
 * Lists snapshot records from an EntityBean array, showing creation time, place, and a type label
 * mapped from the accidenttype code by CommontUtils.getPeccancyStr. One click listener supplied
 * through setListener is shared by every row's detail view. Each detail view carries its row's
 * record as its tag, so the listener can tell which record was tapped. setData does not refresh
 * the view itself.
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
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

public class SnapshotAdapter extends BaseAdapter {

    private Context mContext;
    private EntityBean[] data;
    /**
     * Shared by all rows. Each bind attaches whatever listener is current at that time, so set it
     * before the list is drawn.
     */
    private View.OnClickListener listener;

    public SnapshotAdapter(Context Context) {
        this.mContext = Context;
    }

    public void setData(EntityBean[] data) {
        this.data = data;
    }

    /**
     * Rows already bound keep the previous listener until they are bound again.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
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
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_snapshot_item,null);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.snapshot_item_tv_time);
            viewHolder.addressTV = (TextView) convertView.findViewById(R.id.snapshot_item_tv_address);
            viewHolder.typeTV = (TextView) convertView.findViewById(R.id.snapshot_item_tv_type);
            viewHolder.detailTV = (TextView) convertView.findViewById(R.id.snapshot_item_tv_detail);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = data[position];
        // 上传时间
        viewHolder.timeTV.setText(bean.getString("createtime"));
        // 地址
        viewHolder.addressTV.setText(bean.getString("accidentplace"));
        // 类型
        String type = CommontUtils.getPeccancyStr(bean.getString("accidenttype"));
        viewHolder.typeTV.setText(type);
        // 详情
        viewHolder.detailTV.setTag(bean);
        // The tag is overwritten on every bind, so after recycling it names the record the row now
        // shows. Reading the record from the clicked view's tag therefore gives the current
        // record, not a stale one.
        viewHolder.detailTV.setOnClickListener(listener);

        return convertView;
    }

    private class ViewHolder{
        private TextView timeTV;
        private TextView addressTV;
        private TextView typeTV;
        private TextView detailTV;
    }
}
