/*
 * A LinearLayout that can build its background in code as a state list of rounded shapes, each
 * with an optional stroke. setBackgroundColor passes its eight arguments to the static background
 * builder, which LRelativeLayoutView also calls. That builder makes one GradientDrawable through
 * shape for each state colour in use, plus one for the default.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose background is drawn from colours, a corner radius and a stroke.
 */
public class LLinearLayoutView extends LinearLayout {

    public LLinearLayoutView(Context context) {
        super(context);
    }

    public LLinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundColor(int color, int pressedColor, int focusedColor, int selectedColor,
                                   int disabledColor, int radius, int strokeWidth, int strokeColor) {
        setBackground(background(color, pressedColor, focusedColor, selectedColor, disabledColor, radius, strokeWidth, strokeColor));
    }

    /**
     * The state colours apply when pressed, focused, selected or disabled; -10 means none.
     */
    static Drawable background(int color, int pressedColor, int focusedColor, int selectedColor,
                               int disabledColor, int radius, int strokeWidth, int strokeColor) {
        // A state list uses the first entry that matches, so pressed wins over focused, focused
        // over selected, and selected over disabled when several hold at once.
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_focused},
                {android.R.attr.state_selected}, {-android.R.attr.state_enabled}};
        int[] colors = {pressedColor, focusedColor, selectedColor, disabledColor};
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            // A state colour of -10 adds no entry, so for example pressedColor = -10 lets a
            // pressed view fall through to a later state or to the plain color.
            if (colors[i] != -10)
                drawable.addState(states[i], shape(colors[i], radius, strokeWidth, strokeColor));
        }
        // The empty state set matches every state, so it has to be added last or it would hide
        // every entry added after it.
        drawable.addState(new int[0], shape(color, radius, strokeWidth, strokeColor));
        return drawable;
    }

    private static GradientDrawable shape(int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        // A width of 0 or less leaves the shape without a border, and strokeColor is then ignored.
        if (strokeWidth > 0)
            shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }
}
