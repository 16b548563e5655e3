/*
 * Public-field holder for one memo tied to a user and car number, with state, date, content and
 * creation time.
 */
package com.dg11185.car.record.bean;

public class MemoBean {

    public Long ids;
    
    public String carNumber;
    
    public int state;
    
    public String memoDate;
    
    public String memoContent;
    
    public String createTime;
    
    public Long userId;
    
}
