/*
 * Public-field holder for one footprint entry: type id and name, time, and a text.
 */
package com.dg11185.car.record.bean;

public class FootprintDetailBean {

    public int typeId;

    public String time;

    public String str;

    public String typeName;

}
