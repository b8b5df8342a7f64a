/*
 * Lists the photo slots of an accident upload form. Each bean has a numeric type that picks a
 * placeholder image and caption, plus an optional remote url or local path. showItem binds a row
 * for the normal getView path and for the two partial refresh methods. Those refresh methods
 * rebind a single on-screen row without redrawing the whole list. isSingle changes the placeholder
 * and caption for types 0 to 2, so it should be set before rows are bound.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

public class AccidentLoadPicAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference. addData creates the list on first use, so slots can be appended before
     * setLists is ever called.
     */
    private List<EntityBean> lists;
    private String isSingle;

    public AccidentLoadPicAdapter(Context context) {
        mContext = context;
    }

    public void setIsSingle(String isSingle) {
        this.isSingle = isSingle;
    }

    public void setLists(List<EntityBean> lists) {
        this.lists = lists;
    }

    /**
     * Appends without notifying the list; the new slot appears only after the caller triggers a
     * refresh.
     */
    public void addData(EntityBean bean) {
        if (lists == null)
            lists = new ArrayList<>();
        lists.add(bean);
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_accidentloadpic_item, null);
            holder.picIV = (ImageView) convertView.findViewById(R.id.alpic_iv);
            holder.infoTV = (TextView) convertView.findViewById(R.id.alpic_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position is expected to be inside lists; the list is non-null whenever getCount has
        // reported rows.
        EntityBean bean = lists.get(position);
        showItem(holder, bean, position);
        return convertView;
    }

    private void showItem(ViewHolder holder, EntityBean bean, int pos) {
        int imgId;
        // The type field must be an integer string. Integer.valueOf throws NumberFormatException
        // on a null or non-numeric value.
        switch (Integer.valueOf(bean.getString("type"))) {
            // Cases -1, -2, -3 and default use the add image. Cases 11, 12 and default number
            // their caption from the row position, e.g. position 2 shows suffix 3.
            case -1:
                imgId = R.mipmap.add02;
                holder.infoTV.setText("继续添加");
                break;
            case 0:
                // When isSingle is "0", types 0 to 2 use the single-vehicle icon set. Any other
                // value, including an unset null, uses the two-party set.
                if (TextUtils.equals(isSingle, "0")) {
                    imgId = R.mipmap.upload_icon01;
                    holder.infoTV.setText("车辆侧前方");
                } else {
                    imgId = R.mipmap.tra_img01;
                    holder.infoTV.setText("车头前方照片");
                }
                break;
            case 1:
                if (TextUtils.equals(isSingle, "0")) {
                    imgId = R.mipmap.upload_icon02;
                    holder.infoTV.setText("车辆侧后方");
                } else {
                    imgId = R.mipmap.tra_img02;
                    holder.infoTV.setText("车尾后方照片");
                }
                break;
            case 2:
                if (TextUtils.equals(isSingle, "0")) {
                    imgId = R.mipmap.upload_icon03;
                    holder.infoTV.setText("车辆受损部位");
                } else {
                    imgId = R.mipmap.tra_img03;
                    holder.infoTV.setText("车辆受损部位照片");
                }
                break;
            case 3:
                imgId = R.mipmap.tra_img04;
                holder.infoTV.setText("事故侧方全景照片");
                break;
            case 4:
                imgId = R.mipmap.tra_img05;
                holder.infoTV.setText("对方驾驶证照片");
                break;
            case 5:
                imgId = R.mipmap.tra_img06;
                holder.infoTV.setText("对方行驶证照片");
                break;
            case 11:
                imgId = R.mipmap.btra_img01;
                holder.infoTV.setText("受损部位" + (pos + 1));
                break;
            case 12:
                imgId = R.mipmap.btra_img01;
                holder.infoTV.setText("受损部位" + (pos + 1));
                break;
            case 20:
                imgId = R.mipmap.btra_img01_un;
                holder.infoTV.setText("其他定责照片");
                break;
            case 24:
                imgId = R.mipmap.tra_img05;
                holder.infoTV.setText("本方驾驶证照片");
                break;
            case 25:
                imgId = R.mipmap.tra_img06;
                holder.infoTV.setText("本方行驶证照片");
                break;
            case -2:
                imgId = R.mipmap.add02;
                holder.infoTV.setText("受损部位2");
                break;
            case -3:
                imgId = R.mipmap.add02;
                holder.infoTV.setText("受损部位3");
                break;
            default:
                imgId = R.mipmap.add02;
                holder.infoTV.setText("受损部位" + (pos + 1));
                break;
        }

        String imgPath = "drawable://" + imgId;
        String uri = bean.getString("url");
        if (TextUtils.isEmpty(uri)) {
            String path = bean.getString("path");
            uri = TextUtils.isEmpty(path) ? imgPath : "file://" + path;
        }
        ImageLoader.getInstance().displayImage(uri, holder.picIV, CommontUtils.getOptions());
    }

    /**
     * Rebinds an existing row view in place, so view must come from getView and carry a ViewHolder
     * tag. A position past the end shows an error toast instead of binding.
     */
    public void updateItem(int refreshItemPostion, View view) {
        if (refreshItemPostion >= lists.size()) UiUtil.showToast(mContext, "error：超出列表范围");
        else {
            ViewHolder holder = (ViewHolder) view.getTag();
            showItem(holder, lists.get(refreshItemPostion), refreshItemPostion);
        }
    }

    /**
     * 更新可见子项的内容
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        //第一个可见子项位置
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        //最后一个可见子项位置
        int lastVisiblePosition = listView.getLastVisiblePosition();
        //判断当前更新的子项是否可见
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Child indices count from the first visible row, e.g. position 12 with first visible
            // 10 is child 2. Passing that child as convertView makes getView rebind it in place
            // rather than inflate a new row.
            View view = listView.getChildAt(position - firstVisiblePosition);
            //更新指定的子项
            getView(position, view, listView);
        }
    }

    /**
     * Kept in the row tag so that updateItem can recover the child views from a bare View.
     */
    private class ViewHolder {
        private ImageView picIV;
        private TextView infoTV;
    }
}
