package com.quarador.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The frame a form is shown in, at one level of the FrameworkManager's stack.
 */
public class Form extends FrameLayout {

    private final LFView lfView;

    public Form(Context context, LFView lfView) {
        super(context);
        this.lfView = lfView;
        // Touches must not reach the forms underneath.
        setClickable(true);
        if (lfView.getView() != null)
            addView(lfView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public LFView getLFView() {
        return lfView;
    }
}
