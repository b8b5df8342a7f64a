/*
 * Binds a list of EntityBean share targets to adapter rows and recycles inflated rows through a
 * ViewHolder kept in each view's tag.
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

import java.util.List;

import quarador.phone.com.bjjt_henan.R;

/**
 * The share targets: each item's "resid" icon above its "text".
 */
public class ShareAdapter extends BaseAdapter {
    private Context context;
    private List<EntityBean> dataLists;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replacing the list refreshes the attached view at once; a null list makes the adapter empty.
     */
    public void setDataLists(List<EntityBean> dataLists) {
        this.dataLists = dataLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataLists != null ? dataLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when there is none to recycle; its child views are looked up once
        // and kept in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_share_item, null);
            viewHolder.iconIV = (ImageView) view.findViewById(R.id.share_item_iv);
            viewHolder.textTV = (TextView) view.findViewById(R.id.share_item_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        EntityBean bean = dataLists.get(position);
        // "resid" must hold a drawable resource id, since it goes straight to setImageResource.
        viewHolder.iconIV.setImageResource(bean.getInt("resid"));
        viewHolder.textTV.setText(bean.getString("text"));
        return view;
    }

    private class ViewHolder {
        private ImageView iconIV;
        private TextView textTV;
    }
}
