/*
 * Captures a handwritten signature as an image. Touch events build a smoothed Path, and onDraw
 * paints that Path live over an off-screen white ARGB bitmap. When the finger lifts, the finished
 * stroke is drawn into the bitmap through mCanvas. touchDown, touchMove and touchUp share
 * previousX/previousY and mSignaturePath, and isSignatured becomes true once a move passes
 * TOUCH_TOLERANCE. clear repaints the bitmap white, and getSignatureSDCardPath JPEG-encodes the
 * bitmap and writes it to a file, returning its absolute path or null.
 */
package com.quarador.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 签名画笔
 * 
 */
public class PaintView extends View {
	// 用于在屏幕上展示出的位图
	private Bitmap signatureBitmap;
	// 用于将signatureBitmap展示到屏幕上的画笔
	private Paint mPaint;
	// 签名完成后由画笔所描画出来

	private Path mSignaturePath;
	/**
	 * Bound to signatureBitmap, so strokes drawn here stay after mSignaturePath is reset.
	 */
	private Canvas mCanvas;
	/**
	 * Last accepted touch point, used as the control point of the next quadratic segment.
	 */
	private float previousX, previousY;
	// 最小触屏移动距离，超过此距离，才会绘制出Path
	private static final float TOUCH_TOLERANCE = 4;
	private static final String TAG = "PaintView";
	/**
	 * Set only by touchMove after a movement passes the tolerance, so a tap alone does not count
	 * as a signature.
	 */
	private boolean isSignatured = false;
	private Context mContext;

	public boolean isSignatured() {
		return isSignatured;
	}

	public void setIsSignatred(boolean isSignatured) {
		this.isSignatured = isSignatured;
	}

	/**
	 * The bitmap is sized once from these arguments rather than from the laid-out view size, so
	 * drawing outside that area is clipped and not kept in the saved image.
	 */
	public PaintView(Context context, int paintViewWidth, int paintViewHeight) {
		super(context);
		mContext = context;
		// 初始化画笔相关函数
		initPaintCanvas(paintViewWidth, paintViewHeight);
	}

	/**
	 * 初始化画笔相关函数
	 */
	private void initPaintCanvas(int paintView_Width, int paintView_Height) {
		// 新建画笔，并设置此画笔为消除锯齿。
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// 设置画笔宽度
		mPaint.setStrokeWidth(25f);
		// 设置此画笔为空心画笔。
		mPaint.setStyle(Paint.Style.STROKE);
		// 设置此画笔的线条连接处为圆角，此特性只在Paint.Style为Stroke与FILL_AND_STROKE有意义。
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// 设置此画笔笔刷形式为圆笔刷，此特性只在Paint.Style为Stroke与FILL_AND_STROKE有意义。
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// 设置画笔颜色
		mPaint.setColor(Color.BLACK);
		// 新建签名Path
		mSignaturePath = new Path();
		// 按给定的宽高新建相应的Bitmap
		signatureBitmap = Bitmap.createBitmap(paintView_Width, paintView_Height, Bitmap.Config.ARGB_8888);
		// 为signatureBitmap绑定Canvas（提供了一系列的绘图方法）
		mCanvas = new Canvas(signatureBitmap);
		// 设置Canvas背景为白色
		mCanvas.drawColor(Color.WHITE);
	}

	/**
	 * The bitmap holds finished strokes and the path holds the stroke in progress, so both are
	 * drawn to show ink while the finger is still moving.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制签名位图
		canvas.drawBitmap(signatureBitmap, 0, 0, mPaint);
		// 绘画路径
		canvas.drawPath(mSignaturePath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取事件发生点
		float touchX = event.getX();
		float touchY = event.getY();

		// 根据不同的事件执行相应的操作
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 点下时执行该代码块
			touchDown(touchX, touchY);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动时运行的代码块
			touchMove(touchX, touchY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// 抬起时执行的代码块
			touchUp();
			invalidate();
			break;
		}
		// Returning true consumes ACTION_DOWN, which the view needs in order to receive the
		// following MOVE and UP events.
		return true;
	}

	/**
	 * 响应屏幕点下事件
	 */
	private void touchDown(float touch_X, float touch_Y) {
		previousX = touch_X;
		previousY = touch_Y;
		// 路径的起始点
		mSignaturePath.moveTo(previousX, previousY);
	}

	/**
	 * 响应屏幕移动事件
	 */
	private void touchMove(float touch_X, float touch_Y) {
		// Example: with previous (10,10) and touch (12,15), dy=5≥4, so a curve with control
		// (10,10) ends at the midpoint (11,12.5). A touch at (12,13) moves only 2 and 3, so it is
		// ignored and previous stays unchanged.
		float dx = Math.abs(touch_X - previousX);
		float dy = Math.abs(touch_Y - previousY);
		// 只有触点位移超过了阈值后绘制路径
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// 二次贝塞尔，实现笔迹平滑
			mSignaturePath.quadTo(previousX, previousY, (touch_X + previousX) / 2, (touch_Y + previousY) / 2);
			// 第二次执行时，第一次结束调用的坐标值将作为第二次调用的初始坐标值
			previousX = touch_X;
			previousY = touch_Y;
			isSignatured = true;
		}
	}

	/**
	 * 响应屏幕抬起事件 此时画笔所在位置坐标值作为描点最终坐标值 记录此时描笔所描出来的path并重置路径
	 */
	private void touchUp() {
		// Ends the stroke at the last accepted point, commits it to the bitmap, then resets it so
		// onDraw does not paint it a second time.
		mSignaturePath.lineTo(previousX, previousY);
		mCanvas.drawPath(mSignaturePath, mPaint);
		mSignaturePath.reset();
	}

	/**
	 * 将画笔设置为背景色（白色）并填充整块画布，再将画笔设置回黑色
	 * 
	 */
	public void clear() {
		// mPaint is shared with every later stroke and with onDraw, so it is set back to black
		// right after the white fill.
		if (mCanvas != null) {
			mPaint.setColor(Color.WHITE);

			mCanvas.drawPaint(mPaint);
			mPaint.setColor(Color.BLACK);
			mCanvas.drawColor(Color.WHITE);
			invalidate();
		}
	}

	/**
	 * 获取签名图片在sd卡内地址
	 */
	public String getSignatureSDCardPath() {
		String savePath = null;
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		// JPEG has no alpha, and the bitmap was filled white at creation and by clear, so the
		// saved background is white.
		signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
		byte[] bytes = outstr.toByteArray();
		try {
			if (bytes != null && !bytes.equals("") && bytes.length > 0) {
				String dir = SignatureUtils.getDir("kckpSignature", mContext);
				File file = new File(dir, SignatureUtils.dateformaterfilename());
				savePath = file.getAbsolutePath();
				SignatureUtils.writeFile(bytes, savePath , false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			savePath = null;
			SignatureUtils.showToast(mContext, "签名错误，请重签");
		}
		Log.e(TAG, String.valueOf(savePath));
		return savePath;
	}

}
