/*
 * Plain order record: ids, int type and state, item and car descriptors, timestamps, quantity,
 * prices, and lists of TrafficOrder and Ticket entries. It has no behaviour, and both lists stay
 * null until assigned.
 */
package com.dg11185.car.db.bean;

import java.util.List;

public class Order {

    /**
     * Int codes named for order kinds, 0 through 3.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_VIOLATE = 1;
    public static final int TYPE_INSURANCE = 2;
    public static final int TYPE_GROUP = 3;

    /**
     * Int codes named for order states, -1 through 2; an unset int field is 0, which equals
     * STATE_NOT_PAY.
     */
    public static final int STATE_INVALID = -1;
    public static final int STATE_NOT_PAY = 0;
    public static final int STATE_PAY = 1;
    public static final int STATE_FINISH = 2;

    public int id;

    public int userId;

    public int type;

    public int groupId;

    public String name;

    public String carLicence;

    public String code;

    public String option1;

    public String option2;

    public String option3;

    public int payType;

    public long time;

    public long payTime;

    public long finishTime;

    public long cancelTime;

    public int quantity;

    public float price;

    public float totalPrice;

    public int state;

    public boolean needPost;

    public boolean isDelete;

    public List<TrafficOrder> trafficOrderList;

    public List<Ticket> ticketList;

}
