/*
 * A custom view that draws a gauge. A grey 270-degree track is drawn first; over it goes a
 * primary-coloured arc from the same start covering the progress share, then the percent in the
 * centre and bottomText on the lower edge of the arc's square.
 */
package com.taltario.activitycloud.management;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taltario.activitycloud.R;

/**
 * An open arc (270 degrees) that fills up to the progress in percent, with the percent in its
 * centre and a line of text (such as "3/8") at the bottom of the gap.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String bottomText = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Clamps the value to 0..100, so 150 draws a full arc and -5 an empty one.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText == null ? "" : bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The side of the square is the shorter view dimension, and the stroke is a twelfth of it.
        // Insetting by one stroke keeps the thick stroke inside the view. For a 240x300 view: size
        // 240, stroke 20, bounds from (20, 50) to (220, 250).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        bounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        // Angles run clockwise from three o'clock, so start 135 ends at 45, which leaves the
        // 90-degree gap centred at the bottom.
        float start = 270f - ARC_ANGLE / 2f;

        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(getResources().getColor(R.color.grayMoreInfo));
        canvas.drawArc(bounds, start, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // The sweep is 270 * progress / 100, so 40% sweeps 108 degrees.
        canvas.drawArc(bounds, start, ARC_ANGLE * progress / 100f, false, arcPaint);

        textPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        textPaint.setTextSize(size / 5f);
        // Adding a third of the text size lowers the baseline, so the digits sit near the vertical
        // centre.
        canvas.drawText(progress + "%", bounds.centerX(), bounds.centerY() + textPaint.getTextSize() / 3f, textPaint);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(size / 10f);
        // The baseline lies on the bounds' bottom edge, inside the gap below the centre.
        canvas.drawText(bottomText, bounds.centerX(), bounds.bottom, textPaint);
    }
}
