/*
 * Serializable, cloneable performance record: merchant, amount, dates, car, insurance periods,
 * premium, points and insurer details, all strings except perfType. toString defers to Object's
 * class-name-and-hash form, and clone stays protected.
 */
package com.dg11185.car.db.bean;

import java.io.Serializable;

public class MyPerformance implements Serializable, Cloneable {

    public String merchantName;

    public String prodAmount;

    public String useDate;

    public String perfId;

    public String managerId;

    public String createTime;

    public String carNumber;

    public String insrncBgnTm;

    public String insrncEndTm;

    public String trafficBgnTm;

    public String trafficEndTm;

    public String totalRealPrm;

    public String points;

    public int perfType;

    public String preflabel;

    public String appTel;

    public String userPhone;

    public String insureCompId;

    public String insureCompName;

    public String insureCompShortName;

    public String quotePlanType;

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
