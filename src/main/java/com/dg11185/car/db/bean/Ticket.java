package com.dg11185.car.db.bean;

import java.util.List;

/**
 * 申请的优惠券信息
 */
public class Ticket {

    public static final int FAVOR = 0;

    public static final int GROUP = 1;

    public static final int STATE_INVALID = -1; // 作废

    public static final int STATE_NORMAL = 0; // 正常

    public static final int STATE_USED = 1; // 已使用

    public static final int STATE_DATE_OUT = -2; // 过期

    public int id; // 优惠券id

    public int orderId; // 优惠券绑定的订单id

    public int type; // 优惠券类型（0：优惠券；1：团购券）

    public int groupId; // 团购券id（未申请的是groupId）

    public String groupName; // 团购券名称（未申请的是groupName）

    public String code; // 优惠券编码

    public String useDate; // 有效期

    public String createDate; // 优惠券领取时间

    public int shopId; // 商家id

    public String shopName; // 商家名称

    public String validDate; // 使用时间规则内容（如：有效期）

    public List<KeyValue> rules; // 使用规则

    public int favorId; // 优惠券id

    public String name; // 优惠券名称

    /**
     * resId stays 0 for an applied coupon, so a non-zero value marks one tied to a resource.
     */
    public int resId; // 优惠券对应的resId(申请优惠券为0)

    /**
     * state holds one of the STATE_ constants; note that expired is -2 and voided is -1, so both
     * negative values mean unusable.
     */
    public int state; // 优惠券状态(正常：0 作废：-1 使用：1 过期：-2)
}
