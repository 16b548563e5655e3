/*
 * Plain holder for a phone number and two millisecond timestamps for a verification code.
 */
package com.dg11185.car.db.bean;

/**
 * 存放验证码的实体类
 */
public class VerificationCode {

    /** 阻塞时间（毫秒） */
    public static final int BLOCK_TIME = 60000;

    /** 发送验证码的时间点 */
    public long startTime;

    public long timestamp;

    public String tel;
}
