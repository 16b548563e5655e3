package com.dg11185.car.db.bean;

/**
 * 搜索关键词推荐类
 */
public class Recommend {

    public String keyword;//关键词

    /**
     * Number of times the keyword was searched.
     */
    public int count;//搜索次数

}
