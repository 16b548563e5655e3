/*
 * Plain holder that pairs a manager id with a bound user's details.
 */
package com.dg11185.car.db.bean;

public class BindUser {

    public String ids;
    public String managerId;
    public String userId;
    public String userName;
    public String mobilePhone;

    public String remark;
}
