/*
 * A RelativeLayout whose setBackgroundColor hands its arguments to LLinearLayoutView.background,
 * so both layouts get the same state-list background from the same eight values.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background is drawn like LLinearLayoutView's.
 */
public class LRelativeLayoutView extends RelativeLayout {

    public LRelativeLayoutView(Context context) {
        super(context);
    }

    public LRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pass -10 for any state colour that should have no shape of its own; a strokeWidth of 0 draws
     * no border.
     */
    public void setBackgroundColor(int color, int pressedColor, int focusedColor, int selectedColor,
                                   int disabledColor, int radius, int strokeWidth, int strokeColor) {
        setBackground(LLinearLayoutView.background(color, pressedColor, focusedColor, selectedColor, disabledColor, radius, strokeWidth, strokeColor));
    }
}
