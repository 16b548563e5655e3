/*
 * Holds one bill's type, label and cost; setType always sets the label to 消费.
 */
package com.dg11185.car.record.bean;

public class BillBean {

    public int type;
    public String name;
    public int cost;

    public void setType(int type) {
        this.type = type;
        name = "消费";
    }

}
