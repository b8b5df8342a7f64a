/*
 * Hosts the signature pad and returns the saved image path to the caller. onCreate inflates the
 * layout, builds a PaintView sized to the screen minus header, footer and margin, places it in
 * fl_signature_hint, and registers this activity as the click listener. Tapping rl_signature_area
 * hides that area and shows the pad. Reset clears the pad and its flag, and confirm saves the
 * image and returns its path as the "signaturePath" extra with RESULT_OK. Back closes without
 * setting a result here.
 */
package com.quarador.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarador.kckpsignature.R;

/**
 * 可签名activity
 * 
 */
public class SignatureActivity extends Activity implements View.OnClickListener {
	private Button btn_afresh_signature;
	private Button btn_ensure;
	private LinearLayout btn_back;
	private RelativeLayout rl_signature_area;
	private PaintView mPaintView;
	private FrameLayout fl_signature_hint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responsibility_signature_main);
		initView();
		// Must follow initView, because the listeners attach to the views it looks up. The null
		// checks skip any view the layout lacks.
		regEvent(true);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		btn_afresh_signature = (Button) findViewById(R.id.btn_afresh_signature);
		btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_back = (LinearLayout) findViewById(R.id.hn_btn_back);
		rl_signature_area = (RelativeLayout) findViewById(R.id.rl_signature_area);
		fl_signature_hint = (FrameLayout) findViewById(R.id.fl_signature_hint);
		addPaintView();
	}

	/**
	 * 加载手写板
	 */
	private void addPaintView() {
		// 获得屏幕的大小（像素）
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		int screenWidth = point.x;
		int screenHeight = point.y;
		// 标题的实际高度
		int topTitleHeight = SignatureUtils.dip2px(this, 50);
		// 底部按钮实际高度
		int bottomButtonHeight = SignatureUtils.dip2px(this, 60);
		// 绘板上下边距6DP
		int maginHeight = SignatureUtils.dip2px(this, 6);
		// 绘板高度=屏幕的高度-标题的实际高度-底部按钮实际高度-上下边距
		int fl_signature_hint_height = screenHeight - topTitleHeight - bottomButtonHeight - maginHeight;
		// Example: on a 1920 px tall screen, if dip2px gave 150, 180 and 18, the pad bitmap is
		// 1920-150-180-18 = 1572 px high and the full screen width wide.
		mPaintView = new PaintView(this, screenWidth, fl_signature_hint_height);
		fl_signature_hint.addView(mPaintView); // 添加画笔类
	}

	/**
	 * true attaches this activity as the listener and false detaches it by passing null. onDestroy
	 * calls it with false.
	 */
	private void regEvent(boolean isReg) {
		if (btn_afresh_signature != null) {
			btn_afresh_signature.setOnClickListener(isReg ? this : null);
		}
		if (btn_ensure != null) {
			btn_ensure.setOnClickListener(isReg ? this : null);
		}
		if (btn_back != null) {
			btn_back.setOnClickListener(isReg ? this : null);
		}
		if (rl_signature_area != null) {
			rl_signature_area.setOnClickListener(isReg ? this : null);
		}

	}

	@Override
	public void onClick(View view) {
		// Each id is checked on its own, and a click matches at most one branch.
		if (view.getId() == R.id.hn_btn_back) {
			finishActivity();
		}
		if (view.getId() == R.id.btn_afresh_signature) {
			afreshSignature();
		}
		if (view.getId() == R.id.btn_ensure) {
			signatureOver();
		}
		if (view.getId() == R.id.rl_signature_area) {
			startSignature();
		}
	}

	/**
	 * 签名结束
	 */
	private void signatureOver() {
		// Only a stroke that moved past the pad's tolerance counts, so a tap or an empty pad is
		// refused with a toast.
		if (!mPaintView.isSignatured()) {
			SignatureUtils.showToast(this, "请签名后再点击确定");
			return;
		}
		// If saving fails, this path is null but is still put into the bundle with RESULT_OK, so
		// receivers must check it.
		String signatureSdCardPath = mPaintView.getSignatureSDCardPath();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("signaturePath", signatureSdCardPath);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finishActivity();
	}

	/**
	 * 重新签署
	 */
	private void afreshSignature() {
		// The flag is cleared together with the bitmap, so confirm refuses until a new stroke is
		// drawn.
		mPaintView.setIsSignatred(false);
		mPaintView.clear();
	}

	/**
	 * 开始手写签名
	 */
	private void startSignature() {
		rl_signature_area.setVisibility(View.GONE); // 将签识写字样遮盖住
		// Swapping visibility hides the placeholder area and shows the pad, which then receives
		// touches.
		fl_signature_hint.setVisibility(View.VISIBLE);// 显绘板，进入可签名状态
		mPaintView.requestFocus();
	}

	/**
	 * 关闭当前界面
	 */
	private void finishActivity() {
		onDestroy();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		regEvent(false);
		// The fields are cleared only after regEvent(false) has detached the listeners that use
		// them.
		btn_afresh_signature = null;
		btn_ensure = null;
		btn_back = null;
		rl_signature_area = null;
		mPaintView = null;
		fl_signature_hint = null;
	}
}
