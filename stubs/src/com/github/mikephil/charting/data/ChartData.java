// Stand-in for MPAndroidChart v3.0.0-beta1 (not served from Maven Central): only the members the
// app calls; the charts draw their data plainly.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** The data of a chart and how its values are labelled. */
public abstract class ChartData {

    ValueFormatter valueFormatter;
    float valueTextSize = 9f;
    int valueTextColor = Color.BLACK;
    Typeface valueTypeface;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public abstract int getEntryCount();
}
