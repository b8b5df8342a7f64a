/*
 * Adds pull-to-refresh to a scrolling view made by a subclass. The constructor stacks a start
 * label, the view and an end label, and the touch handlers watch for a vertical drag that begins
 * while the subclass reports the view is at its start or end. The drag grows the label on that
 * side. Letting go past the threshold moves to REFRESHING and calls the refresh listener, and the
 * label stays until onRefreshComplete resets the state. Pull events report each change of state.
 */
package com.quarador.android.listview_library_refrush;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view: pulling it down at its start (or up at its end) past a threshold and
 * letting go starts a refresh, shown by a label until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /**
     * Each setter writes a field of the enclosing view, so every proxy instance changes the same
     * labels; new text appears on the next state change.
     */
    public class LoadingLayoutProxy {
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }
    }

    private T refreshableView;
    /**
     * Each label sits inside its own FrameLayout, so its height can change and it can be hidden
     * while the wrapping frame stays in the layout or list.
     */
    private final TextView startLabel, endLabel;
    private CharSequence pullLabel = "下拉刷新", refreshingLabel = "正在载入...", releaseLabel = "松开刷新";
    private Mode mode = Mode.PULL_FROM_START;
    private Mode direction = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    /**
     * touchSlop is the platform's drag distance in pixels; threshold is 60 density-independent
     * pixels, for example 120 pixels at density 2.
     */
    private final int touchSlop, threshold;
    private float initialY;
    /**
     * built stays false until the constructor has added the labels and the view, which steers
     * addView below.
     */
    private boolean dragging, built;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        startLabel = newLabel(context);
        endLabel = newLabel(context);
        // Subclasses create their view here, before their own constructor body runs, so
        // createRefreshableView must not rely on subclass fields.
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(refreshableView, wrap(startLabel), wrap(endLabel));
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Lays out the start label, the view and the end label; a list takes them as header/footer.
     */
    protected void addRefreshableView(T view, View start, View end) {
        addView(start, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the view take all the space the two labels leave.
        addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(end, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        return label;
    }

    private static View wrap(TextView label) {
        FrameLayout frame = new FrameLayout(label.getContext());
        frame.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return frame;
    }

    /**
     * Children declared inside this view in a layout go to the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // During construction children go to this layout itself. Afterwards, for example children
        // inflated from XML inside this view, they go into the refreshable view, which must then
        // be a ViewGroup.
        if (built)
            ((ViewGroup) refreshableView).addView(child, index, params);
        else
            super.addView(child, index, params);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    public void onRefreshComplete() {
        if (state != State.RESET)
            setState(State.RESET, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, or with pulling disabled, touches pass through so the inner view
        // scrolls normally.
        if (mode == Mode.DISABLED || state == State.REFRESHING)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true once startDrag accepts the move takes the gesture from the child,
                // so later moves arrive in onTouchEvent.
                startDrag(event.getY() - initialY);
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == State.REFRESHING)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                // Claiming the down event keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dragging || startDrag(dy)) {
                    // Half the finger's travel along the pull direction, never negative. With a
                    // 120-pixel threshold, a 300-pixel pull gives 150 and RELEASE_TO_REFRESH,
                    // while a 200-pixel pull gives 100 and PULL_TO_REFRESH.
                    int distance = (int) Math.max(0, (direction == Mode.PULL_FROM_START ? dy : -dy) / 2);
                    setState(distance >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        // The label keeps its wrapped height while refreshing, and no touches are
                        // handled until onRefreshComplete.
                        setState(State.REFRESHING, LayoutParams.WRAP_CONTENT);
                        callRefreshListener();
                    } else {
                        setState(State.RESET, 0);
                    }
                }
                return true;
        }
        return false;
    }

    private boolean startDrag(float dy) {
        // dy is measured from the down position, so it must pass touchSlop, the mode must allow
        // that side, and the subclass must report the view at the matching edge.
        if (dy > touchSlop && mode.showStart() && isReadyForPullStart()) {
            direction = Mode.PULL_FROM_START;
            dragging = true;
        } else if (dy < -touchSlop && mode.showEnd() && isReadyForPullEnd()) {
            direction = Mode.PULL_FROM_END;
            dragging = true;
        }
        return dragging;
    }

    private void setState(State newState, int height) {
        TextView label = direction == Mode.PULL_FROM_START ? startLabel : endLabel;
        label.setText(newState == State.REFRESHING ? refreshingLabel
                : newState == State.RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        lp.height = height;
        label.setLayoutParams(lp);
        label.setVisibility(newState == State.RESET ? GONE : VISIBLE);
        // A reset hides both labels, so no label is left showing on whichever side was pulled
        // last.
        if (newState == State.RESET)
            (label == startLabel ? endLabel : startLabel).setVisibility(GONE);
        // The pull-event listener hears only real changes of state, not each height update during
        // a drag.
        if (newState != state) {
            state = newState;
            if (onPullEventListener != null)
                onPullEventListener.onPullEvent(this, state, direction);
        }
    }

    private void callRefreshListener() {
        // At most one of the two listeners is set, because each setter clears the other;
        // OnRefreshListener2 is told which side was pulled.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (direction == Mode.PULL_FROM_START)
                onRefreshListener2.onPullDownToRefresh(this);
            else
                onRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
