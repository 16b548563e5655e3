/*
 * Draws a light grey full ring and, over it, a blue arc whose sweep is the progress percentage of
 * 360 degrees, starting at the top.
 */
package com.dg11185.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 报价进度的圆形进度条，进度 0～100，由 CpbAnimHelper 的动画驱动。
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are clamped, so 130 becomes 100; invalidate schedules a redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2, getWidth() / 10f);
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the ring inside the view: a width of 100 gives a
        // stroke of 10 and an oval from 5 to 95. A progress of 25 then sweeps 90 degrees clockwise
        // from -90, which is the top.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
