/*
 * Serializable, cloneable manager record with its source and organisation. toString returns
 * managerName, and clone makes a shallow copy.
 */
package com.dg11185.car.db.bean;

import java.io.Serializable;

public class MyManager implements Serializable, Cloneable {

    public String managerId;

    public String managerName;

    public String managerPhone;

    public String managerSource;

    public String orgNo;

    public String orgName;

    public String createTime;

    @Override
    public String toString() {
        return managerName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
