package com.dg11185.car.db.bean;

import java.io.Serializable;

/**
 * 交通违章缴费订单实体类
 */
public class TrafficOrder implements Serializable, Cloneable {

    public String area; // 地区

    public String carNumber;  // 车牌号

    public String wzType;   // 违章类型

    public String wzDate;   // 违章日期

    public String fen;    // 罚分

    public String money;  // 罚款金额

    public String demurrage; // 滞纳金

    public String serviceMoney; // 服务费

    public String postFee;  // 快递费

    public String act;  // 违法动作

    public String dealTime; // 缴费时间

    /**
     * orderStatus is a numeric code held as text, so compare it as a string such as "3", not as an
     * int.
     */
    public String orderStatus;  // 处理状态 ( 0：已提交，1：数据验证，2：处理中，3：已完成，4：失败 )

    public String failReason;   // 失败原因

    public String code; // 订单编号

    @Override
    public String toString() {
        // Returns the violation action, so a list or adapter that displays this object shows act,
        // and null if act is unset.
        return this.act;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy via Object.clone: the String fields are shared, which is harmless since
        // strings are immutable.
        return super.clone();
    }
}
