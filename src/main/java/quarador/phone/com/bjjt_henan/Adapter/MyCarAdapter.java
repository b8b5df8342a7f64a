/*
 * Lists the user's vehicles, each with a licence image, plate number, vehicle class and frame
 * number read from an entity. Every row's edit area carries its entity as a tag and uses the
 * single click listener passed to the constructor, so that listener reads the tapped view's tag to
 * know which vehicle to edit. setData only stores the array, and the rows change after the list's
 * next redraw.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

public class MyCarAdapter extends BaseAdapter {

    private Context mContext;
    private EntityBean[] lists;
    /**
     * Shared by the edit area of every row; it tells rows apart only through the entity set as
     * each view's tag.
     */
    private View.OnClickListener listener;

    public MyCarAdapter(Context mContext,View.OnClickListener listener){
        this.mContext = mContext;
        this.listener = listener;
    }

    public void setData(EntityBean[] data){
        lists = data;
    }

    @Override
    public int getCount() {
        return lists==null?0:lists.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mycar_item,null);
            holder.iconIV = (ImageView) convertView.findViewById(R.id.mycar_item_icon);
            holder.nameTV = (TextView) convertView.findViewById(R.id.mycar_item_name);
            holder.carTypeTV = (TextView) convertView.findViewById(R.id.mycar_item_identityno);
            holder.frameTV = (TextView) convertView.findViewById(R.id.mycar_item_fileno);
            holder.modifyLayout = (LinearLayout) convertView.findViewById(R.id.mycar_item_modify);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = lists[position];
        String pic = bean.getString("drivingnoimg");
        ImageLoader.getInstance().displayImage(pic,holder.iconIV, CommontUtils.getOptions());
        holder.nameTV.setText(bean.getString("carno"));
        String t=bean.getString("cartype");
        String s;
        // Only "2" selects the large-vehicle label; any other value, including a missing one,
        // selects small vehicle, so "1" shows small.
        if(TextUtils.equals(t, "2")){
            s = "大型汽车";
        }else {
            s = "小型汽车";
        }
        holder.carTypeTV.setText("车型：" + s);
        holder.frameTV.setText("车架号："+bean.getString("identificationnum"));
        // The tag is reset on every bind so a recycled row reports the entity it now shows, not
        // the one it was built for.
        holder.modifyLayout.setTag(bean);
        holder.modifyLayout.setOnClickListener(listener);
        return convertView;
    }

    private class ViewHolder{
        private ImageView iconIV;
        private TextView nameTV,carTypeTV,frameTV;
        private LinearLayout modifyLayout;

    }
}
