/*
 * Hosts a signature pad: tapping a placeholder reveals a PaintView, the user draws with a finger,
 * and the confirm button saves the drawing as a JPEG file and returns its path. PaintView keeps
 * finished strokes in an off-screen bitmap and draws the stroke in progress from a Path on top of
 * it. The shared fields chmap, width and height decide both the pad size and, on confirm, whether
 * the result is scaled down to 160x90. The saved file path is sent back through setResult under
 * the key "bitmap" with RESULT_OK.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.bjjt.util.FileUtils;
import com.quarador.bjjt.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import quarador.phone.com.bjjt_henan.R;

public class SignatureActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private LinearLayout btn_back;
    /**
     * Placeholder shown first; tapping it hides it and shows the drawing frame.
     */
    private RelativeLayout signature_rl;
    private FrameLayout frameLayout;
    private PaintView mView;
    private Button signature_btn1;// 清除
    private Button signature_btn2;// 确定
    /**
     * Window size in pixels as width, height. It is set when PaintView is built and read again on
     * confirm.
     */
    private int[] chmap;
    /**
     * 记录封装后bithmap的路径
     */
    private String absolutePath;
    /**
     * Becomes true once a move event lands more than 2 pixels from the left and top edges; the
     * clear button resets it, and confirm refuses to save while it is false.
     */
    private boolean ismove = false;
    /**
     * Screen size from DisplayMetrics, read only by changeBitmapWHBig.
     */
    private int width;
    private int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responsibility_signature_main);
        initView();
        regEvent(true);
    }

    private void initView() {
        signature_btn1 = (Button) findViewById(R.id.signature_btn1);
        signature_btn2 = (Button) findViewById(R.id.signature_btn2);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back = (LinearLayout) findViewById(R.id.hn_btn_back);
        signature_rl = (RelativeLayout) findViewById(R.id.signature_rl);
        frameLayout = (FrameLayout) findViewById(R.id.signatureview);
        // width and height must be filled before PaintView is built, because its init may call
        // changeBitmapWHBig, which reads them.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        mView = new PaintView(SignatureActivity.this);
        frameLayout.addView(mView);
    }

    private void regEvent(boolean b) {
        if (signature_btn1 != null) {
            signature_btn1.setOnClickListener(b ? this : null);
        }
        if (signature_btn2 != null) {
            signature_btn2.setOnClickListener(b ? this : null);
        }
        if (tv_title != null) {
            tv_title.setOnClickListener(b ? this : null);
        }
        if (btn_back != null) {
            btn_back.setOnClickListener(b ? this : null);
        }
        if (signature_rl != null) {
            signature_rl.setOnClickListener(b ? this : null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        signature_btn1 = null;
        signature_btn2 = null;
        tv_title = null;
        btn_back = null;
        signature_rl = null;
        mView = null;
        frameLayout = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signature_rl:
                // The pad starts hidden behind signature_rl; this reveals it and gives it focus.
                signature_rl.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                mView.requestFocus();
                break;
            case R.id.hn_btn_back:// 返回
                onDestroy();
                finish();
                break;
            case R.id.signature_btn1:
                // Clearing also forgets that a signature was drawn, so confirm asks for a new one.
                ismove = false;
                mView.clear();
                break;
            case R.id.signature_btn2:
                if (ismove) {
                    // Only the cache bitmap is saved, which holds strokes already finished by
                    // ACTION_UP.
                    Bitmap b = mView.getCachebBitmap();
                    Bitmap newbitmap;
                    // 高宽比在1到2之间时，把签名图缩放为160x90
                    if (chmap[1] / chmap[0] == 1) {
                        // Integer division picks this branch: for a 1080x1920 window, 1920/1080 is
                        // 1, so the enlarged pad from init is shrunk to 160x90; for 1080x2400,
                        // 2400/1080 is 2 and the pad bitmap is saved at its current size.
                        newbitmap = changeBitmapWH(b);
                    } else {
                        newbitmap = b;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();// 创建一个字节数组输出流流
                    // Quality 100 JPEG; JPEG keeps no transparency, and the pad was painted white
                    // first.
                    newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bitmapBytes = baos.toByteArray();
                    // On a failed write the activity stays open; a toast appears only if writing
                    // threw an exception.
                    if (!SaveBitmaptoSdcard(bitmapBytes)) {
                        break;
                    }
                    Intent intent = new Intent();
                    Bundle bitm = new Bundle();
                    bitm.putString("bitmap", absolutePath);
                    intent.putExtras(bitm);
                    setResult(Activity.RESULT_OK, intent);
                    onDestroy();
                    finish();
                } else {
                    UiUtil.showToast(SignatureActivity.this, "请签名后再点击确定");
                }

                break;

            default:
                break;
        }
    }

    /**
     * 自定义画板
     */
    class PaintView extends View {
        private Paint paint; // 用于存放画笔的一些信息
        private Canvas cacheCanvas; // 声明一个画布

        private Bitmap cachebBitmap; // 声明一个位图，用于存放我们用手指滑动的轨迹

        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        /**
         * Last touch point; the next move segment starts here.
         */
        private float cur_x, cur_y; // 记录移动的x轴和y轴
        /**
         * Stroke in progress from ACTION_DOWN to ACTION_UP; it is committed to the cache canvas
         * and reset on release.
         */
        private Path path;

        public PaintView(Context context) { // 构造方法
            super(context);
            init();
        }

        private void init() {
            // Also fills the activity's chmap, which confirm reads later, so the pad must exist
            // before confirm can run.
            chmap = UiUtil.getWindow();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(25f);
            paint.setStyle(Paint.Style.STROKE);// 在构造函数中，对Paint，Path等对象进行初始化
            paint.setColor(Color.BLACK);
            path = new Path();
            // The same ratio test as on confirm uses a larger 16:9 canvas instead of the screen size.
            int[] size = chmap;
            if (chmap[1] / chmap[0] == 1) {
                // With width 1080 and height 1920 this gives 3360x1890, larger than the screen;
                // onSizeChanged then keeps it whenever it already covers the view.
                size = changeBitmapWHBig();
            }
            // ARGB_8888 takes 4 bytes per pixel, so the 3360x1890 case needs about 25 MB.
            cachebBitmap = Bitmap.createBitmap(size[0], size[1],
                    Bitmap.Config.ARGB_8888);
            Log.e("test", cachebBitmap.getWidth() + ":::"
                    + cachebBitmap.getHeight());
            cacheCanvas = new Canvas(cachebBitmap);
            // Painted white so the saved JPEG has a white background.
            cacheCanvas.drawColor(getResources().getColor(R.color.white));
        }

        public void clear() {// 把画布清空
            if (cacheCanvas != null) {
                // drawPaint covers the whole canvas whatever the paint style, so painting it white
                // erases every stored stroke; the color is set back to black for later strokes.
                paint.setColor(Color.WHITE);
                cacheCanvas.drawPaint(paint);
                paint.setColor(Color.BLACK);
                cacheCanvas.drawColor(Color.WHITE);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {// View的onDraw()方法
            // Stored strokes first, then the live path on top, so the current stroke is visible
            // before it is committed.
            if (cachebBitmap != null && !cachebBitmap.isRecycled()) {
                canvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            canvas.drawPath(path, paint);
        }

        Bitmap newBitmap;
        Canvas newCanvas;

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The cache only grows: if it already covers w x h nothing changes; otherwise each
            // dimension takes the larger value, e.g. a 1080x1000 cache and a 1200x900 view give
            // 1200x1000, and old strokes are copied before the old bitmap is recycled.
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            if (curW >= w && curH >= h) {
                return;
            }

            if (curW < w)
                curW = w;
            if (curH < h)
                curH = h;

            // The replacement uses RGB_565, which has no alpha and fewer color bits than the
            // ARGB_8888 bitmap from init.
            newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.RGB_565);
            newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
                cachebBitmap.recycle();
            }

            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;

            // Only the temporary references are dropped; the bitmap lives on as cachebBitmap.
            if (newBitmap != null && !newBitmap.isRecycled()) {
                newCanvas = null;
                newBitmap = null;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {// 跟踪用户触屏事件
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y); // 每次down下去重新设置初始坐标
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move adds a quadratic segment from the previous point to the new one,
                    // with the previous point as control point.
                    path.quadTo(cur_x, cur_y, x, y);
                    cur_x = x;
                    cur_y = y;
                    // Points within 2 pixels of the left or top edge do not count as signing.
                    if (cur_x > 2 && cur_y > 2) {
                        ismove = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The finished stroke is drawn into the cache bitmap, which is what confirm
                    // saves; a stroke still in progress is not part of it.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    break;
            }
            invalidate();
            // Returning true keeps the following MOVE and UP events coming to this view.
            return true;
        }
    }

    private boolean SaveBitmaptoSdcard(byte[] data) {
        boolean success = false;
        try {
            // Writes only when there are bytes; otherwise returns false without a toast.
            if (data != null && !data.equals("") && data.length > 0) {

                // The file goes into the KCKP directory given by FileUtils, under a name from
                // dateformaterfilename.
                String dir = FileUtils.getDir("KCKP", SignatureActivity.this);
                File file = new File(dir,
                        FileUtils.dateformaterfilename());
                // absolutePath is set before writing, so it names the target even when writeFile
                // reports failure; confirm uses it only after success.
                this.absolutePath = file.getAbsolutePath();
                success = FileUtils.writeFile(data, this.absolutePath, false);
            }
        } catch (Exception e) {
            // An exception gives a toast and a false result, which keeps the activity open.
            e.printStackTrace();
            UiUtil.showToast(SignatureActivity.this, "签名错误，请重试");
        }
        return success;

    }

    /**
     * 把bitmap缩放为160x90
     */
    private Bitmap changeBitmapWH(Bitmap b) {
        int width = b.getWidth();
        int height = b.getHeight();
        int times = 1;
        // times is 1, so the target is always 160x90; the two scales are independent, e.g.
        // 3360x1890 gives 160/3360 and 90/1890, both about 0.0476, while a source that is not 16:9
        // comes out stretched.
        int newWidth = 160 * times;
        int newHeight = 90 * times;

        /** 计算缩放 */
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // The filter flag smooths the strokes while downscaling.
        Bitmap changeBitmap = Bitmap.createBitmap(b, 0, 0, width, height,
                matrix, true);
        Log.e("test", changeBitmap.getWidth() + "???"
                + changeBitmap.getHeight());
        return changeBitmap;
    }

    /**
     * 按屏幕尺寸计算16：9的画布大小
     */
    private int[] changeBitmapWHBig() {

        // Integer multiples of 160 and 90, and the larger one is kept, e.g. 1080x1920 gives 6 and
        // 21, so 21 and a 3360x1890 canvas.
        int time1 = width / 160;
        int time2 = height / 90;
        int times = time1;
        if (time1 <= time2) {
            times = time2;

        } else {
            times = time1;
        }

        int newWidth = 160 * times;
        int newHeight = 90 * times;

        return new int[]{newWidth, newHeight};
    }
}
