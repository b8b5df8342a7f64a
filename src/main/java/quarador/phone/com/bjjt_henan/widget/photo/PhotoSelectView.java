/*
 * Shows a photo picker form: a blue header bar with a back arrow, a title and an album button,
 * above a three-column grid of images from one folder. refresh() scans the media store on a worker
 * thread, groups images by parent folder and posts the folder list to the handler as message 100.
 * On the UI thread, handleMessage stores the list, and data2View fills the grid from the folder
 * holding the most images. The album button opens a bottom popup listing the folders, and picking
 * one refills the grid. init must run before refresh, since the handler and adapter it creates are
 * checked for null later.
 */
package quarador.phone.com.bjjt_henan.widget.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.widget.photo.bean.ImageFloder;

/**
 * 拍照选择
 */
public class PhotoSelectView extends LFView implements Handler.Callback,ILFMsgListener{
    private LinearLayout panelView;//面板
    private Button photosBtn;    //相册按钮
    private PhotoAdapter photoAdapter;//图片的适配器
    private Handler handler;//处理的数据
    /**
     * Largest image count found in any scanned folder; it is not reset between loads, so a later
     * scan switches mImgDir only to a folder with strictly more images than this.
     */
    private int mPicsSize;
    /**
     * Folder whose images the grid shows, set by the scan or by a popup choice; data2View treats
     * null as nothing found.
     */
    private  File mImgDir;
    /**
     * File names (not full paths) in mImgDir, held in a fixed-size list backed by the array from
     * File.list.
     */
    private List<String> mImgs;
    private GridView gridView;
    private Context context;
    private PopupWindow popupWindow;
    private ImageView backIV;
    /**
     * Used only by the scanning thread so each parent folder is recorded once, then cleared when
     * the scan finishes.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Kept as the same list instance when new results arrive (cleared and refilled), and indexed
     * by popup row position.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();//用于存储相册
    /**
     * Value 1 means single selection: only then does message 200 deliver the result and close the
     * form.
     */
    private int mode = 2;//这个参数代表单选还是多选 默认是多选
    /**
     * Both mode and this limit are passed by value to the adapter in initUI, so their setters only
     * take effect if called before init.
     */
    private int maxSelectPhotoNum = 5;//默认最大可以选择5个图片
    private OnSelectImgFinishListener onSelectImgFinishListener;//完成选择之后的监听

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxSelectPhotoNum(int maxSelectPhotoNum) {
        this.maxSelectPhotoNum = maxSelectPhotoNum;
    }

    public void setOnSelectImgFinishListener(OnSelectImgFinishListener onSelectImgFinishListener) {
        this.onSelectImgFinishListener = onSelectImgFinishListener;
    }

    public interface OnSelectImgFinishListener{
        /**
         * 选择图片完成的时候触发的函数
         * @param selectPhotoView
         * @param selectImgs
         */
        void onSelectFinish(PhotoSelectView selectPhotoView,List<String> selectImgs);
    }


    /**
     * The context is later cast to Activity in backgroundAlpha, so it must be an Activity.
     */
    public PhotoSelectView(Context context) {
        super(context);
        this.context = context;

    }

    /** 对时刷新 */
    @Override
    public void refreshByTime() {

    }

    /** 获取表单对象 */
    @Override
    public FormParameter getFormParameter() {
        // This form submits no parameters.
        return null;
    }

    /** 刷新 */
    @Override
    public void refresh() {
        // Each refresh starts a new background scan; results arrive asynchronously through
        // handleMessage.
        loadData();
    }

    /** 获取该表单的视图 */
    @Override
    public View getView() {
        return panelView;
    }

    /** 初始化 */
    @Override
    public void init() {
        // Handler(this) binds to the calling thread's looper, so init must run on the UI thread
        // for handleMessage to touch views safely.
        handler=new Handler(this);
        this.initUI();
        this.addILFMsgListener(this);
    }
    /**
     * 初始化界面
     */
    private void initUI(){
        panelView=new LinearLayout(this.context);
        panelView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout menuLayout=new LinearLayout(this.context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        menuLayout.setBackgroundColor(Color.parseColor("#098edd"));
        // Width -1 is MATCH_PARENT, and the header is 50dp tall.
        panelView.addView(menuLayout,-1,Util.dip2px(this.context,50));
        backIV = new ImageView(this.context);
        backIV.setBackgroundResource(R.mipmap.back);
        LinearLayout.LayoutParams personLP=new LinearLayout.LayoutParams(Util.dip2px(this.context,18),Util.dip2px(this.context,14));
        personLP.leftMargin=Util.dip2px(this.context,15);
        personLP.rightMargin=Util.dip2px(this.context,6);
        menuLayout.addView(backIV,personLP);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OnDestroy runs before closeForm so the popup, handler and listener are released
                // first; the same order is used for message -10 and single-select completion.
                OnDestroy();
                closeForm();
            }
        });
        TextView titleView = new TextView(this.context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("照片");
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the title take all the remaining width, which pushes the album button to
        // the right edge.
        titleLP.weight=1;
        menuLayout.addView(titleView,titleLP);
        photosBtn = new Button(this.context);
        photosBtn.setBackgroundDrawable(null);
        photosBtn.setText("相册");
        photosBtn.setTextColor(Color.WHITE);
        photosBtn.setPadding(Util.dip2px(this.context, 5), 0, Util.dip2px(this.context, 5), 0);
        LinearLayout.LayoutParams photoLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        photoLP.rightMargin = Util.dip2px(this.context, 6);
        menuLayout.addView(photosBtn,photoLP);
        photosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        panelView.addView(relativeLayout,-1,-1);
        gridView = new GridView(this.context);
        // A fully transparent cache hint keeps scrolled rows from being painted with a solid
        // background.
        gridView.setCacheColorHint(Color.parseColor("#00000000"));
        gridView.setClipChildren(true);
        gridView.setGravity(Gravity.CENTER);

        gridView.setHorizontalSpacing(Util.dip2px(this.context,3));//图片之间横向间隔

        gridView.setNumColumns(3);

        // With three columns and 3dp gaps plus 3dp padding, each column gets an equal share of
        // what is left of the width.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int padding = Util.dip2px(this.context,3);
        gridView.setPadding(padding,padding,padding,padding); //图片和加入在一起设置间隔
        gridView.setVerticalSpacing(Util.dip2px(this.context,3)); //设置图片纵向间隔
        relativeLayout.addView(gridView,-1,-1);
        // On the first init mImgs is still null; real data reaches the adapter later through
        // data2View.
        photoAdapter = new PhotoAdapter(this.context,mode,maxSelectPhotoNum);
        // The adapter gets the handler so it can post message 200 when a selection completes.
        photoAdapter.setHandler(handler);
        photoAdapter.setImages(mImgs);
        gridView.setAdapter(photoAdapter);
    }

    /**
     * 加载图片，提取图片
     */
    private void loadData(){

        // Without mounted external storage no scan runs and the grid stays as it is.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(this.context,"暂无外部存储",Toast.LENGTH_SHORT).show();
            return;
        }
        //由于图片扫描比较耗时，因此放在子线程中
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor mCursor = null;
                List<ImageFloder> floders = new ArrayList<ImageFloder>();
                try {
                    //获取图片媒体资源
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = context.getContentResolver();
                    //只查询jpeg和png 按修改时间排序
                    mCursor = mContentResolver.query(mImageUri,null,MediaStore.Images.Media.MIME_TYPE+"=? or "+ MediaStore.Images.Media.MIME_TYPE+"=?",new String[]{"image/jpeg","image/png"},MediaStore.Images.Media.DATE_MODIFIED);
                    Log.e("TAG",(mCursor==null?0:mCursor.getCount())+"");
                    //获取到指定文件夹中图片的总数目
                    while (mCursor!=null && mCursor.moveToNext()){
                        //获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        Log.e("TAG",path);
                        //获取到图片的父目录
                        File parentFile = new File(path).getParentFile();
                        // A path with no parent directory cannot be grouped, so the row is
                        // skipped.
                        if(parentFile==null) continue;
                        String dirPath = parentFile.getAbsolutePath();
                        //利用一个HashSet防止多次扫描同一个文件夹
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                        }
                        //初始化imageFloader
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);

                        //建立filenameFilter 只查询这个文件下所有png jpg图片
                        String[] picNames = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                // The count comes from the directory listing, not from the cursor,
                                // so it includes files the media store did not return; the match
                                // is case-sensitive, so a name ending ".JPG" is not counted.
                                return filename.endsWith(".jpg")||filename.endsWith(".png")||filename.endsWith(".jpeg");
                            }
                        });
                        // File.list returns null when the folder cannot be read; that folder is
                        // dropped, though it stays in mDirPaths until the scan ends.
                        if(picNames==null) continue;
                        int picSize = picNames.length;
                        imageFloder.setCount(picSize);
                        floders.add(imageFloder);
                        // Example: folders with 4, 12 and 7 images leave mPicsSize at 12 and
                        // mImgDir at the 12-image folder.
                        if(picSize>mPicsSize){
                            mPicsSize = picSize;
                            //这个文件夹就是我们要显示的文件夹
                            mImgDir = parentFile;
                        }
                    }
                    //扫描完成，辅助的HashSet也就在这里可以释放了
                    mDirPaths.clear();
                    //这里已经完成数据的获取，我们可以通过handler来通知ui进行数据的更新
                    if(handler!=null){
                        // Checking the handler avoids posting after OnDestroy has nulled it, for
                        // example when the form closes mid-scan.
                        handler.sendMessage(handler.obtainMessage(100, floders));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // The cursor is closed on both success and exception paths.
                    if(mCursor!=null){
                        mCursor.close();
                    }
                }
            }
        }).start();
    }

    /**
     * 收到-10消息时关闭该表单
     * @param i
     * @param objects
     * @return
     */
    @Override
    public Object onLFMsg(int i, Object... objects) {
        // Message -10 from the form framework closes this picker the same way the back arrow does.
        if(i==-10){
            OnDestroy();
            closeForm();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case 100: //获取文件夹成功
                // A null mImageFloders (after OnDestroy) or a non-list payload leaves the folder
                // list as is, but the grid is still rebuilt from mImgDir.
                if(mImageFloders!=null && message.obj instanceof List){
                    mImageFloders.clear();
                    mImageFloders.addAll((List<ImageFloder>) message.obj);
                }
                data2View();
                break;
            case 200://选择图片完成(指单选的时候)
                // In multi-select mode, message 200 is ignored here, so closing is left to other
                // paths.
                if(mode==1){
                    if(onSelectImgFinishListener!=null){
                        onSelectImgFinishListener.onSelectFinish(PhotoSelectView.this,photoAdapter.getmSelectedImage());
                    }
                    OnDestroy();
                    closeForm();
                }
                break;
        }
        // Returning false leaves the message unmarked as handled.
        return false;
    }

    private void data2View(){
        if(mImgDir==null){
            Toast.makeText(this.context,"没有扫描到图片",Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same case-sensitive extension filter as the scan, so the grid shows exactly the
        // files that were counted.
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg")||filename.endsWith(".png")||filename.endsWith(".jpeg");
            }
        }));
        if (photoAdapter!=null) {
            if(mImgDir!=null){
                // The adapter gets the folder path along with the bare file names, which are not
                // full paths.
                photoAdapter.setmDirPath(mImgDir.getAbsolutePath());
            }
            //更新数据,并通知下数据更改更新ui
            photoAdapter.setImages(mImgs);
            photoAdapter.notifyDataSetChanged();
        }
    }


    private void showPop() {
        // The popup and its list adapter are built once and reused on later clicks; later folder
        // results reach it through the shared mImageFloders list.
        if(popupWindow==null) {
            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            linearLayout.setGravity(Gravity.BOTTOM);
            linearLayout.setClickable(true);
            final PhotoListAapter photoListAapter = new PhotoListAapter(this.context);
            photoListAapter.setmImageFloders(mImageFloders);
            ListView listView = new ListView(this.context);
            listView.setBackgroundColor(Color.parseColor("#ffffff"));
            listView.setDivider(new ColorDrawable(Color.parseColor("#dadada")));
            listView.setDividerHeight(1);
            // The list is 55% of the screen height; on a 1920px screen that is (int)(1920*0.55) =
            // 1056px.
            linearLayout.addView(listView,-1,(int)(Util.getScreenHeight(this.context)*0.55));
            listView.setAdapter(photoListAapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(mImageFloders!=null){
                        // The row position indexes mImageFloders directly, so list rows must stay
                        // in the same order as that list.
                        ImageFloder imageFloder = mImageFloders.get(position);
                        if(imageFloder!=null){//这里可以通知photoadpter更新数据了
                            // A popup choice replaces the most-images folder picked by the scan
                            // until the next refresh finds a larger one.
                            mImgDir = new File(imageFloder.getDir());

                          mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.endsWith(".jpg")||filename.endsWith(".png")||filename.endsWith(".jpeg");
                                }
                            }));
                            if (photoAdapter!=null) {
                                if(mImgDir!=null){
                                    photoAdapter.setmDirPath(mImgDir.getAbsolutePath());
                                }
                                //更新数据,并通知下数据更改更新ui
                                photoAdapter.setImages(mImgs);
                                photoAdapter.notifyDataSetChanged();
                            }
                            popupWindow.dismiss();
                        }
                    }
                }
            });

            // Width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT), so the popup spans the screen
            // and fits its list.
            popupWindow = new PopupWindow(linearLayout,-1,-2);
            popupWindow.setAnimationStyle(R.style.photoppw_anim_style);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable, even a transparent one, lets outside touches and the back key
            // dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any dismissal (a row choice, an outside touch, or OnDestroy) restores full
                    // window brightness.
                    backgroundAlpha(1f);
                }
            });

        }
        popupWindow.showAtLocation(panelView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The window is dimmed after the popup is shown; the dismiss listener undoes it.
        backgroundAlpha(0.5f);
    }

    public void backgroundAlpha(float bgAlpha){
        // Throws ClassCastException if the context is not an Activity.
        Window window = ((Activity)this.context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // Exactly 1 means fully opaque, so the dim flag is cleared; any other value turns dimming
        // on together with the lowered alpha.
        if(bgAlpha==1){
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else{
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if(mImgs!=null){
            mImgs=null;
        }
        if(mImageFloders!=null){
            mImageFloders.clear();
            mImageFloders=null;
        }
        if(popupWindow!=null){
            // Dismissing here also runs the dismiss listener, which puts the window alpha back to
            // 1.
            popupWindow.dismiss();
            popupWindow=null;
        }

        if(gridView!=null){
            gridView.setAdapter(null);
            gridView=null;
        }
        removeILFMsgListener(this);
        // A null handler makes any scan still running skip its result message.
        handler = null;
        panelView = null;
    }
}
