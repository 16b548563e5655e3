/*
 * Courier record whose getState turns the numeric state into a label.
 */
package com.dg11185.car.db.bean;

public class InsExpress {

    public String orderNo;
    public String company;
    public int state;

    public String getState() {
        String string;
        // Only 1 and 2 get their own labels; any other value, including the default 0, reads as
        // not yet sent.
        switch (state) {
            case 1:
                string = "已寄递";
                break;
            case 2:
                string = "已收货";
                break;
            default:
                string = "未寄递";
                break;
        }
        return string;
    }

}
