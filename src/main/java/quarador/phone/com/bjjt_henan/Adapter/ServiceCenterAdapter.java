/*
 * Renders service-center rows from EntityBean records. Each row has a rounded thumbnail loaded
 * through Universal Image Loader, a name, an address, a star rating with its score text, and a
 * distance shown in kilometres or metres. setDatas replaces the backing list and refreshes the
 * view at once. getView binds each row, using getRate to turn the score and distance strings into
 * floats and getOptions for one shared set of image display options.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

public class ServiceCenterAdapter extends BaseAdapter {

    private Context mContext;
    private List<EntityBean> datas;
    private DisplayImageOptions options;

    public ServiceCenterAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<EntityBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_servicecenter_item, null);
            viewHolder.iconIV = (ImageView) convertView.findViewById(R.id.scenter_item_tv_icon);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.scenter_item_tv_name);
            viewHolder.addressTV = (TextView) convertView.findViewById(R.id.scenter_item_tv_address);
            viewHolder.rBar = (RatingBar) convertView.findViewById(R.id.scenter_item_rbar);
            viewHolder.rateTV = (TextView) convertView.findViewById(R.id.scenter_item_tv_rate);
            viewHolder.distanceTV = (TextView) convertView.findViewById(R.id.scenter_item_tv_distance);
            convertView.setTag(viewHolder);

            // The rating bar height is adjusted once per inflated row, based on the selected-star
            // image, and recycled rows keep it.
            CommontUtils.setRatingBarHeight(mContext, viewHolder.rBar, R.mipmap.ratingbar_select);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = datas.get(position);
        // 图片
        String iconUrl = bean.getString("picture");
        // Records without a picture fall back to a fixed drawable URI, which is loaded through the
        // same loader and options.
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = "drawable://2130903106";
        }
        ImageLoader.getInstance().displayImage(iconUrl, viewHolder.iconIV, getOptions());
        // 名称
        viewHolder.nameTV.setText(bean.getString("centername", ""));
        // 地址
        viewHolder.addressTV.setText(bean.getString("centeraddress", ""));
        // 分值
        float rate = getRate(bean.getString("score"));
        // The bar gets the parsed score, which is 0 when the score is missing or unparsable. The
        // text shows the raw score string, or "0.0" when absent, followed by 分.
        viewHolder.rBar.setRating(rate);
        viewHolder.rateTV.setText(bean.getString("score", "0.0") + "分");
        // 距离
        float distance = getRate(bean.getString("distance"));
        // Values above 1 are shown in kilometres, rounded to one decimal: 2.345 becomes 23.45,
        // rounds to 23, and shows as 2.3km. Values up to and including 1 are shown as whole
        // metres: 0.4567 gives 457m and 1 gives 1000m.
        if (distance > 1) {
            distance = distance * 10;
            float d = Math.round(distance) / 10f;
            viewHolder.distanceTV.setText( d + "km");
        } else {
            viewHolder.distanceTV.setText( Math.round(distance * 1000) + "m");
        }
        return convertView;
    }

    // 图片加载项
    public DisplayImageOptions getOptions() {
        // Built lazily on the first call and reused for every row. The options cache in memory and
        // on disk, round corners with radius 10, stretch the image to the view size, and decode
        // RGB_565 bitmaps, which use two bytes per pixel.
        if (options == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.displayer(new RoundedBitmapDisplayer(10));
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            options = builder.build();
        }
        return options;
    }

    // 得到分数
    private float getRate(String rate) {
        // Returns 0 for a null or empty string. Text that does not parse as a float also gives 0,
        // after its stack trace is printed. For example, "4.5" gives 4.5 and "abc" gives 0.
        float ret = 0;
        try {
            if (!TextUtils.isEmpty(rate)) {
                ret = Float.parseFloat(rate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    private class ViewHolder {
        private ImageView iconIV;
        private TextView nameTV;
        private TextView addressTV;
        private RatingBar rBar;
        private TextView rateTV;
        private TextView distanceTV;
    }
}
