/*
 * Orders report entries by typeMoney, largest first, by passing the arguments to Double.compare in
 * reverse order.
 */
package com.dg11185.car.util;

import com.dg11185.car.record.bean.ReportBean;

import java.util.Comparator;

/**
 * 报表按类型金额从大到小排序
 */
public class SortByTypeMoney implements Comparator<ReportBean> {

    @Override
    public int compare(ReportBean lhs, ReportBean rhs) {
        return Double.compare(rhs.typeMoney, lhs.typeMoney);
    }
}
