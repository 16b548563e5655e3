// Stand-in for MPAndroidChart v3.0.0-beta1 (not served from Maven Central): only the members the
// app calls; the charts draw their data plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** A pie (or ring) of the data set's slices, with values, labels, centre text and a legend. */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private Typeface centerTextTypeface;
    private CharSequence centerText = "";
    private boolean drawHole = true;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Stored only: this stub handles no touches, so the pie cannot be spun, unlike MPAndroidChart.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        float legendHeight = legend.isEnabled() ? dp(20) : 0;
        float w = getWidth() - offsetLeft - offsetRight;
        float h = getHeight() - offsetTop - offsetBottom - legendHeight;
        float radius = Math.max(0, Math.min(w, h) / 2f);
        float cx = offsetLeft + w / 2f;
        float cy = offsetTop + h / 2f;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sum = data.getYValueSum();
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getValues().get(i);
            float sweep = sum == 0 ? 0 : 360f * entry.getValue() / sum;
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, angle + set.getSliceSpace() / 2f, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            double mid = Math.toRadians(angle + sweep / 2f);
            float labelRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.65f;
            float lx = cx + (float) (labelRadius * Math.cos(mid));
            float ly = cy + (float) (labelRadius * Math.sin(mid));
            float value = usePercentValues && sum != 0 ? entry.getValue() / sum * 100f : entry.getValue();
            String text = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(value, entry, 0) : String.valueOf(value);
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(dp(data.getValueTextSize()));
            if (data.getValueTypeface() != null) {
                paint.setTypeface(data.getValueTypeface());
            }
            canvas.drawText(text, lx, ly, paint);
            // Entry labels are drawn one text line below the value in the value's colour, size and
            // typeface, rather than with the separate entry label styling MPAndroidChart uses.
            if (drawEntryLabels && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), lx, ly + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(dp(12));
            paint.setTypeface(centerTextTypeface);
            String[] lines = centerText.toString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], cx, cy + (i - (lines.length - 1) / 2f) * dp(16) + dp(4), paint);
            }
        }
        if (legend.isEnabled()) {
            float x = offsetLeft;
            float y = getHeight() - offsetBottom - dp(6);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(dp(legend.getTextSize()));
            paint.setTypeface(legend.getTypeface());
            for (int i = 0; i < set.getEntryCount(); i++) {
                String label = set.getValues().get(i).getLabel();
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - dp(8), x + dp(8), y, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(label == null ? "" : label, x + dp(11), y, paint);
                x += dp(11) + paint.measureText(label == null ? "" : label) + legend.getXEntrySpace();
            }
        }
    }
}
