/*
 * Shows a prompt dialog built from a fixed layout and widened to 85% of the screen width. It
 * starts with only the icon and info text visible; each setter for the title, cancel text, confirm
 * area or input field makes its view visible. Call those setters before showing the dialog.
 * Confirm clicks and tags belong to the whole confirm layout, and getContent reads the trimmed
 * input.
 */
package quarador.phone.com.bjjt_henan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarador.phone.com.bjjt_henan.R;

public class PromptDialog extends Dialog {

	private TextView titleTV;
	private ImageView iconIV;
	private TextView infoTV;

	private TextView cancelTV;

	private LinearLayout confirmLayout;
	private TextView confirmTV;
	private EditText contentET;
	public PromptDialog(Context context) {
		super(context, R.style.AlertDialogStyle);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt,
				null);
		initViews(view);

		setContentView(view);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// For a 1080-pixel-wide screen this gives (int) (1080 * 0.85) = 918 pixels.
		lp.width = (int) (d.widthPixels * 0.85); // 宽度设置为屏幕的0.85
		dialogWindow.setAttributes(lp);
	}

	private void initViews(View view) {
		titleTV = (TextView) view.findViewById(R.id.dialog_tv_title);
		iconIV = (ImageView) view.findViewById(R.id.dialog_iv_icon);
		infoTV = (TextView) view.findViewById(R.id.dialog_tv_info);
		cancelTV = (TextView) view.findViewById(R.id.dialog_tv_cancel);
		confirmLayout = (LinearLayout) view.findViewById(R.id.dialog_layout_confirm);
		confirmTV = (TextView) view.findViewById(R.id.dialog_tv_confirm);
		contentET= (EditText) view.findViewById(R.id.dialog_et_content);

		// Lets links in the info text respond to taps.
		infoTV.setMovementMethod(LinkMovementMethod.getInstance());

		// Optional parts start hidden so that only the setters a caller uses make them appear.
		titleTV.setVisibility(View.GONE);
		cancelTV.setVisibility(View.GONE);
		confirmLayout.setVisibility(View.GONE);
		contentET.setVisibility(View.GONE);
	}

	/**
	 * Writes into the layout's title view rather than the window's own title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(title);
	}

	public void setTitleNoIcon(CharSequence title) {
		setTitle(title);
		// The icon is shown by default, so it has to be hidden here after the title is set.
		iconIV.setVisibility(View.GONE);
	}

	public void setIcon(int resId) {
		// The icon is applied as a background rather than an image source.
		iconIV.setBackgroundResource(resId);
	}

	public void setInfo(CharSequence info) {
		infoTV.setText(info);
	}

	public void setInfo(int redId) {
		infoTV.setText(redId);
	}

	public void setCancel(String title, View.OnClickListener listener) {
		cancelTV.setVisibility(View.VISIBLE);
		cancelTV.setText(title);
		cancelTV.setOnClickListener(listener);

	}

	public void setCancel(CharSequence title, View.OnClickListener listener) {
		cancelTV.setVisibility(View.VISIBLE);
		cancelTV.setText(title);
		cancelTV.setOnClickListener(listener);
	}

	public void setConfirm(String title, View.OnClickListener listener) {
		confirmLayout.setVisibility(View.VISIBLE);
		confirmTV.setText(title);
		// The listener sits on the whole confirm layout, so the callback receives that layout and
		// the whole area is clickable.
		confirmLayout.setOnClickListener(listener);
	}
	public boolean showContentET(){
		contentET.setVisibility(View.VISIBLE);

		return true;
	}
	public boolean hiddenInfoTV(){
		infoTV.setVisibility(View.GONE);
		return true;
	}
	public TextView getInfoTV() {
		return infoTV;
	}

	/**
	 * Only the field changes; the view already inside the dialog stays on screen, and later
	 * setInfo calls go to the new view.
	 */
	public void setInfoTV(TextView infoTV) {
		this.infoTV = infoTV;
	}

	public EditText getContentET(){
		return contentET;
	}

	public String getContent(){
		// Returns an empty string when the input holds only whitespace.
		return contentET.getText().toString().trim();
	}

	public void setConfirmTag(Object tag) {
		confirmLayout.setTag(tag);
	}

	public void setConfirmTag(int key, Object tag) {
		confirmLayout.setTag(key, tag);
	}

}
