/*
 * Public-field holder for one place a car visited: user, plate, address, coordinates, type, visit
 * count and last visit time.
 */
package com.dg11185.car.record.bean;

public class FootprintBean {

    public Long userId;
    
    public String carNumber;
    
    public String address;
    
    public double lng;

    public double lat;
    
    public int typeId;
    
    public int totalTimes;
    
    public String lastTime;

}
