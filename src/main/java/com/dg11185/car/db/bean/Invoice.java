/*
 * Serializable, cloneable invoice details. toString returns only the invoice field, and clone is
 * Object's shallow field copy.
 */
package com.dg11185.car.db.bean;

import java.io.Serializable;

/**
 * 发票信息类
 */
public class Invoice implements Serializable, Cloneable {

    public String name;

    public String invoice;

    public String phone;

    public String province;

    public String city;

    public String address;

    @Override
    public String toString() {
        return invoice;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
