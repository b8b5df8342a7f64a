/*
 * Backs a photo-picking grid. images holds file names inside mDirPath, and each cell loads
 * mDirPath/name through ImageLoader and shows a selection badge. Selections are stored in
 * mSelectedImage as full paths, so they survive a change of mDirPath and still count toward the
 * limit. Mode 2 toggles photos up to maxSelectPhotoNum, and any other mode replaces the selection
 * with the tapped photo. After each accepted tap the new count is sent to the optional Handler as
 * a message with what 200. setmDirPath and setImages must be called before cells are drawn.
 */
package quarador.phone.com.bjjt_henan.widget.photo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarador.android.util.Util;
import com.quarador.android.widget.LRelativeLayoutView;

import java.util.LinkedList;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.widget.photo.utils.ImageLoader;

/**
 * 图片选择GridView适配器
 */
public class PhotoAdapter extends BaseAdapter {

    private String mDirPath;
    private List<String> images;
    private Context context;
    private Handler handler;

    /**
     * This is the live list: getmSelectedImage returns this same object, so callers see later taps
     * and any change they make affects the adapter.
     */
    public List<String> mSelectedImage;

    /**
     * The only constructor sets both fields, so these defaults never take effect.
     */
    private int mode = 2;//第一种是单选，第二种多选
    private int maxSelectPhotoNum = 5;//最大的图片选择个数

    public PhotoAdapter(Context context, int mode, int maxSelectPhotoNum) {
        super();
        this.context = context;
        mSelectedImage = new LinkedList<String>();
        this.mode = mode;
        this.maxSelectPhotoNum = maxSelectPhotoNum;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setmDirPath(String mDirPath) {
        this.mDirPath = mDirPath;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getmSelectedImage() {
        return mSelectedImage;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() :0;
    }

    @Override
    public Object getItem(int i) {
        // A position out of range returns null instead of throwing.
        return images != null && images.size() > i ? images.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null) {
            viewHolder = new ViewHolder();
            // Cells are built in code, and the holder keeps the two child views so a recycled cell
            // needs no lookup.
            final PhotoItem photoItem = new PhotoItem(context);
            viewHolder.imageView = photoItem.imageView;
            viewHolder.selectIcon = photoItem.selectIcon;
            view = photoItem;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final String string = images.get(i);
        // The badge is redrawn on every bind, so a recycled cell never shows the previous file's
        // state.
        showItem(viewHolder, string);
        setImageByUrl(mDirPath + "/" + string, viewHolder.imageView);

        // A new listener on each bind captures this position's file name and replaces the one left
        // on a recycled cell.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2) {
                    // Removal is checked before the limit, so a selected photo can still be
                    // cleared while the limit is reached.
                    if (mSelectedImage.contains(mDirPath + "/" + string)) {//点中的就是选中的 ，否则就是没选中的
                        mSelectedImage.remove(mDirPath + "/" + string);
                    } else {

                        // Example: with a limit of 5 and five photos selected, a sixth tap shows
                        // the toast and returns before the badge redraw and the Handler message.
                        if (mSelectedImage != null && mSelectedImage.size() >= maxSelectPhotoNum) {
                            Toast.makeText(context, "一次最多只能选择" + maxSelectPhotoNum + "张", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mSelectedImage.add(mDirPath + "/" + string);
                    }

                    // The clicked view is the cell itself, so its tag is the holder for this
                    // position.
                    showItem((ViewHolder)view.getTag(), string);
                } else {
                    // On the single-select path the badge is hidden in mode 1, so only the list
                    // and the Handler message change.
                    mSelectedImage.clear();
                    mSelectedImage.add(mDirPath + "/" + string);
                }

                if (handler != null) {
                    Message message = new Message();
                    message.what = 200;
                    // arg1 carries the count after this tap, for example 3 after a third photo is
                    // added.
                    message.arg1 = mSelectedImage.size();
                    handler.sendMessage(message);
                }


            }
        });
       return view;
    }

    private void showItem(ViewHolder holder, String path) {

        if (mode == 2) {
            if(mSelectedImage.contains(mDirPath + "/" + path)) {
                holder.selectIcon.setBackgroundResource(R.drawable.im_pictures_selected);
                // A semi-transparent black filter darkens a selected thumbnail; null removes the
                // filter when the photo is unselected.
                holder.imageView.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.im_picture_unselected);
                holder.imageView.setColorFilter(null);
            }
        } else if (mode == 1) {
            // Only mode 1 hides the badge; any mode other than 1 or 2 leaves it as created.
            holder.selectIcon.setVisibility(View.GONE);
        }

    }

    /**
     * 用url给imageview加载图片
     * @param data
     * @param imageView
     */
    public void setImageByUrl(String data, ImageView imageView) {
        ImageLoader.getInstance(3,  ImageLoader.Type.LIFO).loadImage(data, imageView);
    }

    class PhotoItem extends LRelativeLayoutView {
        public ImageView imageView;
        public ImageButton selectIcon;

        public PhotoItem(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            int background = Color.parseColor("#00000000");
            setBackgroundColor(
                    background,
                    background,
                    background,
                    background,
                    background,
                    0,
                    Util.dip2px(context,1),
                    Color.LTGRAY);

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image takes the full cell width (-1 is MATCH_PARENT) and a fixed 100dp height.
            addView(imageView,-1, Util.dip2px(context,100));

            selectIcon = new ImageButton(context);
            // Being non-clickable, the badge does not consume a tap, so the tap reaches the cell's
            // click listener.
            selectIcon.setClickable(false);
            // A 20dp badge is pinned to the top-right corner, 3dp in from each edge.
            ViewGroup.LayoutParams viewgroupLP = new RelativeLayout.LayoutParams(Util.dip2px(context,20), Util.dip2px(context,20));
            RelativeLayout.LayoutParams mParamsOne = (RelativeLayout.LayoutParams) viewgroupLP;
            mParamsOne.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mParamsOne.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mParamsOne.rightMargin = Util.dip2px(context,3);
            mParamsOne.topMargin = Util.dip2px(context,3);
            addView(selectIcon, mParamsOne);
        }
    }


    class ViewHolder {
        public ImageView imageView;
        public ImageButton selectIcon;
    }
}
