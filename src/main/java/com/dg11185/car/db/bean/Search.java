package com.dg11185.car.db.bean;

/**
 * 搜索关键词历史记录类
 */
public class Search {

    public String keyword;//关键词

    /**
     * Time of the search, held as a long.
     */
    public long time;//搜索时间

}
