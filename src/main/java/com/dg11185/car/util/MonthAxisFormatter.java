/*
 * Turns a chart x value into a month label by truncating the value to an index into months.
 */
package com.dg11185.car.util;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

/**
 * 折线图 X 轴的月份标签：x 值即 months 的下标（最后一个为当前月）。
 */
public class MonthAxisFormatter implements AxisValueFormatter {

    private LineChart chart;
    private String[] months;

    public MonthAxisFormatter(LineChart chart, String[] months) {
        this.chart = chart;
        this.months = months;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = (int) value;
        // Values outside the array, including negative ones, get an empty label rather than an
        // exception; 2.7 truncates to index 2.
        return index >= 0 && index < months.length ? months[index] : "";
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
