/*
 * Plain holder for a client's name, phone number and remark, all set at construction.
 */
package com.dg11185.car.db.bean;

/**
 * 客户
 */
public class Client {

    public String name;
    public String phoneNum;
    public String remark;

    public Client(String name, String phoneNum, String remark) {
        this.name = name;
        this.phoneNum = phoneNum;
        this.remark = remark;
    }
}
