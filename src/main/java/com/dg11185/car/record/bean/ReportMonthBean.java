/*
 * Monthly spending total that sorts by month number.
 */
package com.dg11185.car.record.bean;

public class ReportMonthBean implements Comparable<ReportMonthBean>{

    public int recordMonth;
    public double totalMoney;

    @Override
    public int compareTo(ReportMonthBean another) {
        // Ascending by recordMonth, e.g. month 3 against 7 gives 3 - 7 = -4, so 3 sorts first.
        return this.recordMonth - another.recordMonth;
    }

}
