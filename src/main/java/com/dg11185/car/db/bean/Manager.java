/*
 * Serializable, cloneable record of a user and their customer manager. toString returns
 * custManagerName, and clone is Object's shallow field copy.
 */
package com.dg11185.car.db.bean;

import java.io.Serializable;

/**
 * 客户经理数据类
 */
public class Manager implements Serializable, Cloneable {

    public String userId;

    public String userName;

    public String userPhone;

    public String createTime;

    public String ids;

    public String custManagerName;

    public String custManagerPhone;

    @Override
    public String toString() {
        return custManagerName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
