/*
 * Shows a list of comments, each with a round avatar, a name, a time and the comment text read
 * from an entity's fields. setDatas stores the list and asks the list view to redraw at once;
 * getView then binds one entity per row and falls back to a bundled image when an entity has no
 * picture. The avatar display settings are built once by getOptions and shared by every row.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;

public class CommentAdapter extends BaseAdapter {

    /**
     * Comment entities in display order; null counts as zero rows.
     */
    private List<EntityBean> datas;
    private Context mContext;
    /**
     * Built on first use by getOptions and then reused for every avatar.
     */
    private DisplayImageOptions options;

    public CommentAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show after the next redraw.
     */
    public void setDatas(List<EntityBean> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas==null?0:datas.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_item,null);
            holder.iconIV = (ImageView) convertView.findViewById(R.id.comment_tv_icon);
            holder.nameTV = (TextView) convertView.findViewById(R.id.comment_tv_name);
            holder.timeTV = (TextView) convertView.findViewById(R.id.comment_tv_time);
            holder.contentTV = (TextView) convertView.findViewById(R.id.comment_tv_content);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = datas.get(position);
        String url = bean.getString("picture");
        // Null or empty picture fields switch to a bundled-resource URI, so the loader is never
        // handed an empty address.
        if(TextUtils.isEmpty(url)){
            // default avatar resource
            url = "drawable://2130903082";
        }
        ImageLoader.getInstance().displayImage(url ,holder.iconIV, getOptions());
        holder.nameTV.setText(bean.getString("name",""));
        holder.timeTV.setText(bean.getString("time",""));
        holder.contentTV.setText(bean.getString("review",""));

        return convertView;
    }

    /**
     * Builds the options on first call: memory and disk caching, a circular crop with a 1-pixel
     * border in the theme color, exact stretched scaling, and RGB_565 decoding at 2 bytes per
     * pixel with no alpha.
     */
    public DisplayImageOptions getOptions() {
        if (options == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            // The color comes from the context's resources, so the context must still be usable
            // when the first row is drawn.
            int color = mContext.getResources().getColor(R.color.themecolor);
            builder.displayer(new CircleBitmapDisplayer(color, 1));
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            builder.bitmapConfig(Bitmap.Config.RGB_565);// 设置图片的解码类型
            options = builder.build();
        }
        return options;
    }

    private class ViewHolder{
        private ImageView iconIV;
        private TextView nameTV,timeTV,contentTV;

    }
}
