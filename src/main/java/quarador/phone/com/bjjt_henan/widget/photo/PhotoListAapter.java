/*
 * Backs a list of image folders, where each row shows the folder's first image as a thumbnail, its
 * name, and its image count followed by 张. Rows are LinearLayouts built in code and reused through
 * a ViewHolder. Each time a row is bound, getBitmapFromSDCardByPath decodes its thumbnail from the
 * file at reduced size on the calling thread. setmImageFloders swaps the backing list without
 * notifying the view, so the caller must do that.
 */
package quarador.phone.com.bjjt_henan.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.widget.photo.bean.ImageFloder;

public class PhotoListAapter extends BaseAdapter {

    /**
     * If this is null, the list is empty and getItem returns null.
     */
    private List<ImageFloder> mImageFloders;
    private Context context;

    public PhotoListAapter(Context context) {
        this.context = context;
    }

    public void setmImageFloders(List<ImageFloder> mImageFloders) {
        this.mImageFloders = mImageFloders;
    }

    @Override
    public int getCount() {
        return this.mImageFloders != null ? this.mImageFloders.size(): 0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, there is no bounds check here, so a position past the end throws from
        // List.get.
        return this.mImageFloders != null ? this.mImageFloders.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            PhotosItem photosItem = new  PhotosItem(context);
            view = photosItem;
            viewHolder.imageView = photosItem.imageView;
            viewHolder.photoName = photosItem.photoName;
            viewHolder.numText = photosItem.numText;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every bound row overwrites the thumbnail, so a missing or undecodable file leaves the
        // row with no image instead of the launcher placeholder set in initUI.
        if (this.mImageFloders != null) {
            ImageFloder imageFloder = mImageFloders.get(i);
            if(imageFloder != null) {
                if(viewHolder.imageView != null) {
                    // Decoding runs on every bind, including recycled rows that scroll back into
                    // view.
                    viewHolder.imageView.setImageBitmap(getBitmapFromSDCardByPath(imageFloder.getFirstImagePath()));
                }
                if(viewHolder.photoName != null) {
                    viewHolder.photoName.setText(imageFloder.getName());
                }
                if(viewHolder.numText != null) {
                    // For example, a folder with 12 images shows 12张.
                    viewHolder.numText.setText(imageFloder.getCount() + "张");
                }
            }
        }
        return view;
    }

    class PhotosItem extends LinearLayout {
        public ImageView imageView;
        public TextView photoName;
        public TextView numText;

        public PhotosItem(Context context) {
            super(context);
            initUI(context);
        }

        private void initUI(Context context) {
            //设置横向排列
            setOrientation(HORIZONTAL);
            //设置padding
            int padding = Util.dip2px(context,5);
            setPadding(padding,padding,padding,padding);
            //设置垂直居中
            setGravity(Gravity.CENTER_VERTICAL);

            imageView = new ImageView(context);
            // The padding insets the thumbnail inside the im_pic_dir frame drawn as the
            // background.
            imageView.setPadding(Util.dip2px(context,12), Util.dip2px(context,9), Util.dip2px(context,12), Util.dip2px(context,12));
            imageView.setImageResource(R.drawable.ic_launcher);
            imageView.setBackgroundResource(R.drawable.im_pic_dir);
            // This gives an 80dp square thumbnail area.
            addView(imageView, Util.dip2px(context,80),  Util.dip2px(context,80));

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.setPadding(Util.dip2px(context,15),0,0,0);
            // -2 is WRAP_CONTENT for both width and height.
            addView(contentLayout,-2,-2);

            photoName = new TextView(context);
            photoName.setTextSize(16);
            // This text and the 0张 below are placeholders that are overwritten on bind.
            photoName.setText("所有图片");
            photoName.setTextColor(Color.parseColor("#000000"));
            contentLayout.addView(photoName,-2,-2);

            numText = new TextView(context);
            numText.setTextSize(15);
            numText.setText("0张");
            numText.setTextColor(Color.parseColor("#000000"));
            contentLayout.addView(numText,-2,-2);
        }
    }


    /**
     * 加载本地图片
     *
     * @param url
     * @return
     */
    private static Bitmap getBitmapFromSDCardByPath(String url) {
        Bitmap bitmap = null;
        // A null, empty or nonexistent path returns null without opening a file.
        if ((url != null) && (!url.isEmpty())) {
            if (new File(url).exists()) {
                InputStream inStream = null;
                try {
                    inStream = new FileInputStream(url);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // This gives the decoder a 100KB scratch buffer.
                    opts.inTempStorage = new byte[100 * 1024];
                    // RGB_565 uses 2 bytes per pixel and has no alpha.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inPurgeable = true;
                    // A sample size of 4 keeps one pixel in four in each direction, so a 4000×3000
                    // photo decodes to 1000×750, about 1.5MB at 2 bytes per pixel.
                    opts.inSampleSize = 4;
                    opts.inInputShareable = true;
                    bitmap = BitmapFactory.decodeStream(inStream, null, opts);
                } catch (Exception e) {

                    // Any open or decode failure is printed, and null is returned.
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally whether or not decoding succeeded.
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView photoName;
        public TextView numText;
    }
}
