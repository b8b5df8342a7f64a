/*
 * Base form that wraps its page content in a FrameLayout with a round "客服" button floating above
 * it. A subclass calls initHelpView with its content view and an optional case number. Until then
 * getView returns null. Tapping the button opens a confirmation dialog. Confirming opens the phone
 * dialer with the service number. The subclass may also hide the button, or make it fade while a
 * given view is touched and scrolled.
 */
package quarador.phone.com.bjjt_henan.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.Utils.UiUtils;

/**
 * A form whose page carries a floating help button: a tap offers to call the service line,
 * naming the case number when there is one.
 */
public abstract class BaseLFView extends LFView {
    private Context mContext;
    private FrameLayout helpLayout;
    private TextView floatTV;
    private String helpCaseNo;

    public BaseLFView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView() {
        // Returns the wrapper built by initHelpView, not the content view alone.
        return helpLayout;
    }

    /** Puts the page's content under the floating help button; getView() then returns both. */
    protected void initHelpView(View content, String appCaseNo) {
        helpCaseNo = appCaseNo;
        helpLayout = new FrameLayout(mContext);
        helpLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        float density = mContext.getResources().getDisplayMetrics().density;
        floatTV = new TextView(mContext);
        floatTV.setText("客服");
        floatTV.setTextColor(Color.WHITE);
        floatTV.setTextSize(13);
        floatTV.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#CC098EDD"));
        floatTV.setBackgroundDrawable(circle);
        // 48 dp square; at density 2.0 that is a 96 px circle, placed 12 dp from the right edge
        // and 90 dp from the bottom.
        int size = (int) (48 * density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        lp.rightMargin = (int) (12 * density);
        lp.bottomMargin = (int) (90 * density);
        floatTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        // Added after the content, so the FrameLayout draws the button on top of it.
        helpLayout.addView(floatTV, lp);
    }

    protected void setFloatTVGone() {
        // Does nothing if initHelpView has not run yet.
        if (floatTV != null) {
            floatTV.setVisibility(View.GONE);
        }
    }

    /** The help button fades while the given view is being scrolled. */
    protected void setScrollLisener(View scrollView) {
        if (scrollView == null) {
            return;
        }
        // This replaces any touch listener the view already had.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (floatTV != null) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_MOVE) {
                        floatTV.setAlpha(0.3f);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        floatTV.setAlpha(1f);
                    }
                }
                // Returning false leaves the event unconsumed, so the view still scrolls normally.
                return false;
            }
        });
    }

    private void showHelpDialog() {
        String msg = "您确定要致电服务热线？";
        if (!TextUtils.isEmpty(helpCaseNo)) {
            // The case number goes on a second line only when it is non-empty.
            msg += "\n案件编号：" + helpCaseNo;
        }
        UiUtils.showDialog(mContext, null, "提示", msg, "取消", "拨打", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                // Needed because mContext need not be an Activity, and starting an activity from
                // another context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}
