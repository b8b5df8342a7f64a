/*
 * Feeds a grid or list of picture tiles from EntityBean records. Each record gives a caption and
 * an image taken from a network URL, a local file path or, when both are empty, a camera
 * placeholder icon. getView inflates or recycles a tile, sizes its image once when it is inflated,
 * and hands binding to showItem. updateItem also calls showItem to refresh one tile that is
 * already on screen. Records arrive through setLists or addData, and neither notifies the view, so
 * callers refresh it after changing data. With setType(1), tapping a tile opens a PhotoImageView
 * over every item's image URL, starting at the tapped one.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.myaccident.PhotoImageView;

public class PictureAdapter extends BaseAdapter {

    private Context mContext;
    private float screenW;
    private List<EntityBean> lists;
    /**
     * getView sets a click listener on the tile only when this is 1.
     */
    private int type;// 1：可点击查看

    public PictureAdapter(Context context, float screenW) {
        this.mContext = context;
        this.screenW = screenW;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Keeps the caller's list itself without copying it, so later addData calls append to that
     * same list.
     */
    public void setLists(List<EntityBean> lists) {
        this.lists = lists;
    }

    /**
     * Creates the backing list on first use. It does not call notifyDataSetChanged, so the new
     * tile appears only after the caller refreshes.
     */
    public void addData(EntityBean bean) {
        if (lists == null) {
            lists = new ArrayList<>();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_picture_item, null);
            viewHolder.picIV = (ImageView) convertView.findViewById(R.id.picture_iv);
            viewHolder.infoTV = (TextView) convertView.findViewById(R.id.picture_tv);
            viewHolder.infoIV = (ImageView) convertView.findViewById(R.id.picture_iv_info);
            convertView.setTag(viewHolder);

            // Sizing is done only when the view is first inflated, because recycled views keep
            // their layout params.
            setImgSize(viewHolder.picIV, 12, 8);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EntityBean bean = lists.get(position);
        showItem(viewHolder, bean, position);

        if (type == 1) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL list is built at click time, so the viewer gets the items as they
                    // are at that moment and opens at the tapped tile's index.
                    List<String> PicLists = new ArrayList<String>();
                    for (int i = 0; i < lists.size(); i++) {
                        PicLists.add(lists.get(i).getString("imageurl"));
                    }
                    PhotoImageView photoImageView = new PhotoImageView(mContext, PicLists);
                    photoImageView.setCurItem(position);
                    FrameworkManager.getInstance().showNewForm(mContext, photoImageView);
                }
            });
        }

        return convertView;
    }

    /**
     * 设置照片宽高
     *
     * @param iv
     */
    private void setImgSize(ImageView iv, int padding, int space) {
        // The cast requires the image to sit inside a RelativeLayout in the item layout. Two tiles
        // fit across the screen: padding on both sides plus the space between is subtracted in
        // pixels, the rest is halved, and the height keeps a 170:104 ratio. With padding 12 and
        // space 8 the gap is 32dp. If that converts to 96px on a 1080px screen, the width is
        // (1080-96)/2 = 492 and the height is 492*104/170 = 300 after integer division.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        int allPadding = padding * 2 + space;
        int imgWidth = (int) (screenW - UiUtil.dip2Px(allPadding)) / 2;
        int imgHeight = imgWidth * 104 / 170;
        linearParams.width = imgWidth;
        linearParams.height = imgHeight;
        iv.setLayoutParams(linearParams);
    }

    /**
     * Item赋值
     *
     * @param viewHolder
     * @param bean
     * @param pos
     */
    private void showItem(ViewHolder viewHolder, EntityBean bean, int pos) {
        // 显示名称
        String desc = bean.getString("desc");
        if (TextUtils.isEmpty(desc)) {
            desc = CommontUtils.getImgTypeStr(bean.getString("imagetype"));
        }
        viewHolder.infoTV.setText(desc);

        // 默认隐藏删除按钮
        viewHolder.infoIV.setVisibility(View.GONE);

        // 显示内容
        String uri = bean.getString("imageurl");
        if (TextUtils.isEmpty(uri)) {
            String imagePath = bean.getString("path");
            if (TextUtils.isEmpty(imagePath)) {// 网络图片和本地图片都为空，显示照相机照片
                if (!TextUtils.equals(bean.getString("type"), "-1")) {// 不为照相机照片，显示删除按钮
                    viewHolder.infoIV.setVisibility(View.VISIBLE);
                }
            } else {
                uri = "file://" + imagePath;
            }
        }

        // Entries with neither source show the camera icon drawable instead of loading anything
        // through the image loader.
        if (TextUtils.isEmpty(uri)) {
            viewHolder.picIV.setImageResource(R.mipmap.icon_pic_camera);
        } else {
            ImageLoader.getInstance().displayImage(uri,
                    viewHolder.picIV, CommontUtils.getOptions());
        }
    }

    private class ViewHolder {
        private ImageView picIV;
        private TextView infoTV;
        private ImageView infoIV;
    }

    /**
     * Rebinds one visible row without notifying the whole adapter. The item must be a view
     * returned by getView so that its tag holds the ViewHolder. A position at or past the list
     * size only shows a toast.
     */
    public void updateItem(int refreshItemPostion, View item){
        if (refreshItemPostion >= lists.size()) {
            UiUtil.showToast(mContext, "error：超出列表范围");
        } else {
            ViewHolder viewHolder = (ViewHolder) item.getTag();
            showItem(viewHolder, lists.get(refreshItemPostion), refreshItemPostion);
        }
    }
}
