/*
 * A landscape camera screen that takes a single photo and returns the saved file's path to the
 * caller. The caller may pass a title, a bottom title and an overlay frame resource in the intent
 * extras. The camera is opened when the preview surface is created, set to 640x480 JPEG, and
 * released when the surface is destroyed. Tapping the preview draws a focus marker, runs
 * autofocus, and after two seconds a handler removes the marker. safeToTakePicture gates the
 * shutter: it is set once preview runs and cleared from the shutter press until the picture
 * callback restarts preview. A successful save puts the path under "image" and finishes with
 * RESULT_OK.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.bjjt.util.FileUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;

/**
 * 自定义相机
 *
 */
@SuppressLint("HandlerLeak")
public class HeNanSurfaceViewCameraActivity extends Activity implements OnTouchListener, OnClickListener {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private String absolutePath;
    private ImageView iv_frame;
    private int backGroundResourceId;
    private ImageView iv_photo, iv_flash, tv_return;
    private String titleBottom, title;
    private SurfaceView sv_camera;
    private float focusX;
    private float focusY;
    private TextView tv_title, tv_title_bottom;
    private RelativeLayout fl_sv;
    private Bitmap focus_bitmap;
    private int midX;
    private int midY;
    private Bundle mBundle;
    public int resultCode = 110;
    private ImageView imageBox;
    /**
     * true means the torch is off, so the next flash press turns it on.
     */
    boolean flashFlag = true;
    //保护拍照不要拍摄两次就是一次拍照是成功了，但是尚未重新预览期间，此时不能进行拍照
    private boolean safeToTakePicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custome_camera_layout);
        // initView runs first because initdata writes into the views that initView looks up.
        initView();
        initdata();
    }

    /**
     * 初始化数据
     */
    private void initdata() {
        Intent intent = getIntent();
        if (intent != null) {
            mBundle = intent.getExtras();
            if (mBundle != null) {
                title = mBundle.getString("title");
                titleBottom = mBundle.getString("titleBottom");
                // Defaults to 0, which is never a valid resource id, so 0 hides the frame overlay.
                backGroundResourceId = mBundle.getInt("backGroundResourceId",0);
                // A missing title or bottom title is shown as empty text.
                if(StringUtils.isEmpty(title)){
                    title = "";
                }

                if(StringUtils.isEmpty(titleBottom)){
                    titleBottom = "";
                }

                tv_title.setText(title);
                tv_title_bottom.setText(titleBottom);
                if(backGroundResourceId!=0){
                    iv_frame.setVisibility(View.VISIBLE);
                    iv_frame.setImageResource(backGroundResourceId);
                }else{
                    iv_frame.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 初始化控件，相机，拍照按钮等等
     */
    private void initView() {

        //屏幕尺寸
        WindowManager wm = (WindowManager) getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // The midpoints are half the screen size, e.g. 1920x1080 gives 960 and 540; they are only
        // stored and exposed through the getters and setters.
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // 屏幕宽度的中点
        setMidX(outMetrics.widthPixels / 2);
        //屏幕高度的中点
        setMidY(outMetrics.heightPixels / 2);
        fl_sv = (RelativeLayout) findViewById(R.id.fl_sv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_bottom = (TextView) findViewById(R.id.tv_title_bottom);
        iv_frame = (ImageView) findViewById(R.id.iv_frame);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_flash = (ImageView) findViewById(R.id.iv_flash);
        tv_return = (ImageView) findViewById(R.id.tv_return);
        sv_camera = (SurfaceView) findViewById(R.id.sv_camera);

        // Touches are read on the container, not the SurfaceView, and drive tap-to-focus.
        fl_sv.setOnTouchListener(this);
        iv_photo.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        // 获取到surface的管理器
        mHolder = sv_camera.getHolder();
        // The camera's lifetime follows the surface: created opens and configures it, changed
        // starts autofocus, destroyed releases it.
        mHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // 释放相机资源
                releasecamera();

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // 开启相机
                    mCamera = Camera.open();
                    if (mCamera == null) {
                        showAlertDialog(getString(R.string.crmerastate));
                    } else {
                        // 初始化相机参数
                        initCamera();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialog(getString(R.string.crmerastate));
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                // 自动对焦
                CameraAutoForcus();
            }
        });
        // Needed for camera preview on old platform versions; newer versions set this type on
        // their own and ignore the call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 初始化相机
     */
    @SuppressLint("InlinedApi")
    protected void initCamera() {
        try {
            if (mCamera != null) {
                Parameters param = mCamera.getParameters();
                // Preview and picture are both fixed at 640x480. If the device rejects them,
                // setParameters throws, and the catch below releases the camera and shows the
                // alert.
                param.setPreviewSize(640, 480);
                param.setPictureSize(640, 480);
                param.setJpegQuality(100);// 相片质量
                param.setPictureFormat(ImageFormat.JPEG);
                param.setFlashMode(Parameters.FLASH_MODE_OFF);
                // Auto focus is set only when the device lists it; otherwise the default focus
                // mode stays.
                if (param.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // 自动对焦模式
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(param);
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();

                // 预览已开启，允许拍照
                safeToTakePicture = true;
                if (mCamera != null)
                    mCamera.cancelAutoFocus();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing here nulls mCamera, so the touch, flash and shutter handlers do nothing
            // after a failed setup.
            releasecamera();
            showAlertDialog(getString(R.string.crmerastate));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a camera the touch is not consumed.
        if (mCamera == null)
            return false;
        // Only ACTION_DOWN acts. Returning true for it makes the container receive the rest of the
        // gesture.
        switch (event.getAction()) {
            // 摸下
            case MotionEvent.ACTION_DOWN:
                // 获取焦点的X坐标
                focusX = event.getX();
                // 获取焦点的Y坐标
                focusY = event.getY();
                // 获取到改变透明度的布局 并开启焦点获取
                startFocus(focusX, focusY);
                break;
            case MotionEvent.ACTION_UP:
                // 抬起
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * 根据坐标设置聚焦，动画
     *
     * @param touchX
     * @param touchY
     */
    private void startFocus(float touchX, float touchY) {
        // Any earlier marker is removed first, so at most one focus marker is on screen.
        if (imageBox != null) {
            fl_sv.removeView(imageBox);
            imageBox = null;
        }
        // 创建一个imageview 它显示当前点击的 焦点位置
        imageBox = new ImageView(this);
        // 设置imageview的图片 获取到资源
        focus_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.touch_focus);
        imageBox.setImageBitmap(focus_bitmap);
        imageBox.setAlpha(0.0f);
        // 设置imageview的x轴和y轴
        imageBox.setX(touchX - (focus_bitmap.getWidth() / 2));
        imageBox.setY(touchY - (focus_bitmap.getHeight() / 2));
        imageBox.setAlpha(1.0f);
        fl_sv.addView(imageBox);
        // 进行自动对焦
        CameraAutoForcus();
        // Removing the pending message restarts the two-second timer, so each tap's marker stays
        // for a full two seconds.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    // 在2秒后，对焦图标消失
    Handler mHandler = new Handler(){
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (imageBox != null) {
                        imageBox.setAlpha(0.0f);
                        if (fl_sv != null) {
                            fl_sv.removeView(imageBox);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_flash:
                try {
                    // Toggles the torch. If getting or setting the parameters throws, a toast is
                    // shown instead and flashFlag keeps its old value.
                    if (flashFlag) {
                        iv_flash.setSelected(true);
                        if (mCamera != null) {
                            Camera.Parameters mParameters = mCamera.getParameters();
                            mParameters
                                    .setFlashMode(Parameters.FLASH_MODE_TORCH);
                            mCamera.setParameters(mParameters);
                        }
                        flashFlag = false;
                    } else {
                        iv_flash.setSelected(false);
                        if (mCamera != null) {
                            Camera.Parameters mParameters = mCamera.getParameters();
                            mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                            mCamera.setParameters(mParameters);
                        }
                        flashFlag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtil.showToast(HeNanSurfaceViewCameraActivity.this,"对不起没有获取到您设备的闪光灯，请直接拍照");
                }

                break;
            case R.id.iv_photo:
                // The flag is cleared right after the request, so a second press before the
                // picture callback restarts preview is ignored.
                if (safeToTakePicture) {
                    TakeAndSavePicture();
                    safeToTakePicture = false;
                }
                break;
            case R.id.tv_return:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 拍照工作
     */
    private void TakeAndSavePicture() {
        // The focus marker is hidden and removed before the capture starts.
        if (imageBox != null) {
            imageBox.setAlpha(0.0f);
            if (fl_sv != null) {
                fl_sv.removeView(imageBox);
            }
        }
        if (mCamera != null) {
            mCamera.takePicture(new ShutterCallback() {
                @Override
                public void onShutter() {

                }
            }, null, new MyPictureCallBack());
        }

    }

    /**
     * 提示框，报错使用
     *
     * @param message
     */
    protected void showAlertDialog(String message) {
        PermissionHelper.showPermissionDialog(this, message, true);
    }

    /**
     * 相机自动对焦
     */
    private void CameraAutoForcus() {
        // 自动对焦 它有一个回调函数
        if (mCamera != null && safeToTakePicture)
            mCamera.autoFocus(new AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // 成功对焦了 关闭自动对焦
                    if (success)
                        if (mCamera != null)
                            mCamera.cancelAutoFocus();
                }
            });
    }

    class MyPictureCallBack implements PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //拍摄完成保存照片
            boolean isThere = SavePicturetoSdcard(data);
            //通知主界面更新
            if (isThere)
                sendImage(absolutePath);
            // 继续预览
            mCamera.startPreview();
            //开放拍摄
            safeToTakePicture = true;

        }

    }

    public boolean SavePicturetoSdcard(byte[] photo_data) {
        boolean isofpiture = false;
        // Nothing is written for null or empty data, and false is returned.
        if (photo_data != null && !photo_data.equals("")
                && photo_data.length > 0)
            try {
                String dir = FileUtils.getDir("KCKP", HeNanSurfaceViewCameraActivity.this);
                // An empty directory path makes this show the storage dialog and return false
                // without writing.
                if (TextUtils.isEmpty(dir)) {
                    PermissionHelper.showPermissionDialog(HeNanSurfaceViewCameraActivity.this,
                            getResources().getString(R.string.storgestate), true);
                    return isofpiture;
                }
                // The file name comes from FileUtils.dateformaterfilename. absolutePath keeps the
                // full path for sendImage.
                File file = new File(dir, FileUtils.dateformaterfilename());
                absolutePath = file.getAbsolutePath();
                isofpiture = FileUtils.writeFile(photo_data, absolutePath, false);
            } catch (Exception e) {
                e.printStackTrace();
                isofpiture = false;
                UiUtil.showToast(HeNanSurfaceViewCameraActivity.this,"照片拍摄出错请重新拍此张照片");
            }
        return isofpiture;
    }

    /**
     * 释放资源
     */
    private void releasecamera() {
        // mCamera is nulled after release so repeated calls are no-ops; both surfaceDestroyed and
        // onDestroy call this.
        if (mCamera != null) {
            // 停止预览
            mCamera.stopPreview();
            // 释放相机
            mCamera.release();
            // 清空相机设置
            mCamera = null;
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the marker bitmap decoded by the last tap.
        if (focus_bitmap != null) {
            focus_bitmap.recycle();
            focus_bitmap = null;
        }
        if (iv_frame != null) {
            iv_frame = null;
        }
        if (mCamera != null) {
            releasecamera();
            mCamera = null;
        }
        System.gc();
    }

    // 拦截返回键
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    // 压缩byte
    private byte[] minData(byte[] data) {
        // Decodes the JPEG bytes, scales the image to width 640 with bitmapNewWaH and re-encodes
        // it through BitmaptoBytes.
        Bitmap old_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap new_bitmap = bitmapNewWaH(old_bitmap);
        byte[] new_data = BitmaptoBytes(new_bitmap);
        return new_data;
    }

    /**
     * 传递回去图片
     * @param path
     */
    public void sendImage(String path) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // The caller reads the saved file's path from the result extras under the key "image".
        b.putString("image", path);
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public int getMidX() {
        return midX;
    }

    public void setMidX(int midX) {
        this.midX = midX;
    }

    public int getMidY() {
        return midY;
    }

    public void setMidY(int midY) {
        this.midY = midY;
    }
    //把Bitmap格式的图片转成指定宽高
    private Bitmap bitmapNewWaH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // times is an integer quotient, and the height is divided by the same factor. For example,
        // 2560x1920 gives times 4 and new_h 480, so both scales are 0.25.
        int times = width / 640;
        int new_w = 640;
        int new_h = height / times;
        float scaleWidth = ((float) new_w) / width;
        float scaleHeight = ((float) new_h) / height;
        Matrix mMatrix = new Matrix();
        mMatrix.postScale(scaleWidth, scaleHeight);
        // Passing true applies bilinear filtering while scaling.
        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                mMatrix, true);
        Log.e("test", newbitmap.getWidth() + ":" + newbitmap.getHeight());
        return newbitmap;
    }
    //把Bitmap格式转成byte[]
    private byte[] BitmaptoBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 100 is the highest JPEG quality, so the bytes are re-encoded with the least compression.
        bitmap.compress(CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
