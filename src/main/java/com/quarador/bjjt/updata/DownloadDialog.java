/*
 * A horizontal ProgressBar that draws the normal bar and then writes the share of progress over
 * max, as a percentage, centred on top of it.
 */
package com.quarador.bjjt.updata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of the APK download, with the share done written on it.
 */
public class DownloadDialog extends ProgressBar {
    private Paint paint;

    public DownloadDialog(Context context) {
        this(context, null);
    }

    public DownloadDialog(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A bar shorter than the text height gets no label.
        if (getHeight() < paint.getTextSize()) {
            return;
        }
        int max = getMax();
        // Multiplying as a long keeps large values from overflowing before the division; for
        // example progress 512 of max 2048 gives 25%, and a max of 0 shows 0%.
        String text = (max > 0 ? getProgress() * 100L / max : 0) + "%";
        // Moves the baseline so that the vertical middle of the text sits on the middle of the
        // bar.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }
}
