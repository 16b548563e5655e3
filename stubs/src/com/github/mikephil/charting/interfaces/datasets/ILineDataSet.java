// Stand-in for MPAndroidChart v3.0.0-beta1 (not served from Maven Central): only the members the
// app calls; the charts draw their data plainly.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** A data set a line chart can draw. */
public interface ILineDataSet {
    List<Entry> getValues();

    int getColor(int index);

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    float getCircleRadius();

    float getLineWidth();
}
