/*
 * Serializable holder for one type's share of spending in a report, with its proportion kept as
 * text.
 */
package com.dg11185.car.record.bean;

import java.io.Serializable;

public class ReportBean implements Serializable {

    public String typeName;
    public double typeMoney;
    public String proportion;

    public int typeId;

}
