/*
 * Serializable public-field holder for one car record: owner and plate, position (coordinates and
 * address), amount, type id and name, state, date and time, remark, distance field, item, two
 * option strings and an add time.
 */
package com.dg11185.car.record.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {

    public Long ids;

    public String carNumber;

    public Long userId;

    public double lng;

    public double lat;

    public String address;

    public double money;

    public int typeId;

    public int state;

    public String recordDate;
	
    public String recordTime;

    public String remark;

    public int distince;

    public String item;

    public String option1;

    public String option2;

    public Long addTime;

    public String typeName;

}
