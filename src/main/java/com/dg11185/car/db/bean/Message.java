/*
 * Serializable, cloneable message record holding a time, title, content, cover, read flag, module
 * number, type string and data string, plus three raw string fields from the older list format.
 * toString returns the title, and clone is Object's shallow copy.
 */
package com.dg11185.car.db.bean;

import java.io.Serializable;

public class Message implements Serializable, Cloneable {

    /**
     * Message type identifiers kept as plain strings; the numbered constant names say nothing
     * beyond their string values.
     */
    public static final String TYPE_1 = "illegalMsg";
    public static final String TYPE_2 = "insuranceExpires";
    public static final String TYPE_3 = "consumeRemind";
    public static final String TYPE_4 = "refundRemind";
    public static final String TYPE_5 = "quoteSuccess";
    public static final String TYPE_6 = "quoteFail";
    public static final String TYPE_7 = "insOrderDealSuccess";
    public static final String TYPE_8 = "insOrderDealFail";
    public static final String TYPE_9 = "insOrderSureSuccess";
    public static final String TYPE_10 = "insOrderSureFail";
    public static final String TYPE_11 = "preCouponUsed";
    public static final String TYPE_12 = "goCouponExpires";
    public static final String TYPE_13 = "preCouponExpires";

    public int id;

    public long datetime;

    public String title;

    public String content;

    public String cover;

    public boolean isRead;

    public int msgModule;

    public String msgType;

    public String msgData;

    // 旧版消息列表（MessageGetListHttpOut）按原文保存的字段
    public String ids;
    public String createTime;
    public String readState;

    @Override
    public String toString() {
        return title;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
