/*
 * Lists saved items, each with an image from its "imgtitle" field, a title and a creation time.
 * Data comes in through two setData overloads: the list form keeps the caller's list, while the
 * array form copies entries into the list the adapter holds. Neither asks the list to redraw, so
 * the caller does that after setting data.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

public class MyCollectAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list for the rows; null counts as zero rows.
     */
    private List<EntityBean> lists;

    public MyCollectAdapter(Context mContext){
        this.mContext = mContext;
    }

    /**
     * After this call the adapter holds the caller's own list, so a later array-form setData
     * clears and refills that same list.
     */
    public void setData(List<EntityBean> datas){
        lists = datas;
    }
    /**
     * Reuses the held list, clearing it and adding each array entry in order; an empty array
     * leaves no rows, and a null array throws when the loop starts.
     */
    public void setData(EntityBean[] datas){
        if(lists == null){
            lists = new ArrayList<>();
        }
        lists.clear();
        for(EntityBean data : datas){
            lists.add(data);
        }
    }

    @Override
    public int getCount() {
        return lists==null ?0:lists.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mycollect_item,null);
            holder.typeIV = (ImageView) convertView.findViewById(R.id.mycollect_item_iv_icon);
            holder.timeTV = (TextView) convertView.findViewById(R.id.mycollect_item_tv_time);
            holder.titleTV = (TextView) convertView.findViewById(R.id.mycollect_item_tv_title);


            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = lists.get(position);
        String url = bean.getString("imgtitle");
        ImageLoader.getInstance().displayImage(url,holder.typeIV, CommontUtils.getOptions());
        String title = bean.getString("title");
        // Missing titles and times become empty strings before being shown.
        if(TextUtils.isEmpty(title)){
            title = "";
        }
        holder.titleTV.setText(title);
        String ctime = bean.getString("createtime");
        if(TextUtils.isEmpty(ctime)){
            ctime = "";
        }
        holder.timeTV.setText(ctime);

        return convertView;
    }

    private class ViewHolder{
        private ImageView typeIV;
        private TextView titleTV,timeTV;
    }
}
