/*
 * Shows a grid or list of photo entries, each with an image loaded from its "imageurl" field and a
 * caption, and opens a full-screen photo viewer when a row is tapped. Callers hand in the array
 * with setLists and the caption mode with setType; getView reads both each time it binds a row, so
 * a later change shows only after the list redraws. The click handler gathers every entry's URL in
 * array order and opens the viewer at the tapped position, so row index and viewer page index
 * match.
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
import com.quarador.android.FrameworkManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.myaccident.PhotoImageView;

public class AccidentPicAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Photo entries in display order; null counts as zero rows.
     */
    private EntityBean[] lists;
    /**
     * Caption mode read by getView: 1 gives every row the same fixed damage-photo label, and any
     * other value, including the default 0, shows the entry's own "imagetypename".
     */
    private int type;

    public AccidentPicAdapter(Context mContext){
        this.mContext = mContext;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setLists(EntityBean[] lists){
        this.lists = lists;
    }
    @Override
    public int getCount() {
        return lists==null?0:lists.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed here, so callers must read entries from the array they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored as the view's tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_accidentpic_item,null);
            holder.picIV = (ImageView) convertView.findViewById(R.id.apic_iv);
            holder.infoTV = (TextView) convertView.findViewById(R.id.apic_tv_info);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = lists[position];
        String url = bean.getString("imageurl");
        ImageLoader.getInstance().displayImage(url,holder.picIV, CommontUtils.getOptions());
        String info = bean.getString("imagetypename");
        if(type == 1){
            holder.infoTV.setText("受损照片");
        }else{
            holder.infoTV.setText(info);
        }

        // The listener is set again on every bind so a recycled row opens the viewer at the
        // position it now shows, not the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL list is rebuilt from the current array at tap time, so it follows the
                // latest setLists call.
                List<String> PicLists = new ArrayList<>();
                for(int i = 0; i<lists.length; i++){
                    PicLists.add(lists[i].getString("imageurl"));
                }
                PhotoImageView view = new PhotoImageView(mContext,PicLists);
                view.setCurItem(position);
                FrameworkManager.getInstance().showNewForm(mContext, view);
            }
        });
        return convertView;
    }

    private class ViewHolder{
        private ImageView picIV;
        private TextView infoTV;
    }
}
