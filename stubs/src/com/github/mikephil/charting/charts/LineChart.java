// Stand-in for MPAndroidChart v3.0.0-beta1 (not served from Maven Central): only the members the
// app calls; the charts draw their data plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Lines through the data sets' points over an x axis with labels and a left y axis. */
public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    private boolean highlightPerDrag = true;
    private boolean pinchZoom;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float visibleXRangeMinimum;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis is kept for its setters but never drawn, whereas MPAndroidChart draws it by
     * default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Stored only: this stub handles no gestures, so drag, scale, pinch zoom and
     * highlight-per-drag have no effect, unlike MPAndroidChart.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * Applied in xRange by showing only the last span ending at the highest x, with no scrolling,
     * where MPAndroidChart lets the user scroll; x from 0 to 30 with a maximum of 7 shows 23 to
     * 30.
     */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    /** The lowest and highest x of all points. */
    private float[] xRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                min = Math.min(min, e.getX());
                max = Math.max(max, e.getX());
            }
        }
        if (max - min < visibleXRangeMinimum) {
            min = max - visibleXRangeMinimum;
        }
        if (max - min > visibleXRangeMaximum) {
            min = max - visibleXRangeMaximum;
        }
        return new float[] {min, max};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float left = offsetLeft + dp(36);
        float top = offsetTop + dp(16);
        float right = getWidth() - offsetRight - dp(12);
        float bottom = getHeight() - offsetBottom - dp(20);
        float[] x = xRange();
        float dataMax = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                dataMax = Math.max(dataMax, e.getY());
            }
        }
        float yMax = axisLeft.getAxisMaximum(dataMax);
        float yMin = axisLeft.getAxisMinimum(0);
        float xSpan = x[1] - x[0] == 0 ? 1 : x[1] - x[0];
        float ySpan = yMax - yMin == 0 ? 1 : yMax - yMin;
        paint.setStrokeWidth(dp(0.5f));
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = (float) Math.ceil(x[0]); v <= x[1]; v++) {
            float px = left + (v - x[0]) / xSpan * (right - left);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.getFormattedLabel(v), px, bottom + dp(14), paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(axisLeft.getTextColor());
        // Always five y labels, ignoring the axis label count that MPAndroidChart follows.
        for (int i = 0; i <= 4; i++) {
            float value = yMin + ySpan * i / 4;
            float py = bottom - (value - yMin) / ySpan * (bottom - top);
            canvas.drawText(String.valueOf(Math.round(value)), left - dp(4), py, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            float lastX = 0, lastY = 0;
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                float px = left + (e.getX() - x[0]) / xSpan * (right - left);
                float py = bottom - (e.getY() - yMin) / ySpan * (bottom - top);
                paint.setColor(set.getColor(0));
                paint.setStrokeWidth(dp(set.getLineWidth()));
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, px, py, paint);
                }
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()), paint);
                }
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(dp(data.getValueTextSize()));
                canvas.drawText(String.valueOf(e.getY()), px, py - dp(6), paint);
                lastX = px;
                lastY = py;
            }
        }
    }
}
