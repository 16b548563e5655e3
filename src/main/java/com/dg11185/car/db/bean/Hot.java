/*
 * Plain data holder for a hot or recommended item, with its timing, pricing, counts and related
 * shop.
 */
package com.dg11185.car.db.bean;

import java.util.List;

/**
 * 汽车热点&推荐
 */
public class Hot {

    public int id;
    public String name, titleDesc, detail, linkUrl;
    public String tag, url;

    public String title;

    /**
     * Going by the constants' comments, this holds ACTIVITY (10), CHOICE (20) or TOPIC (30).
     */
    public int type;
    public long createTime;

    public String areaName;
    public String address;
    public String host;
    public long startTime, endTime;
    public float orgPrice, price;
    public int theme;
    public int operator;
    public int join, maxPerson;
    public int read;
    public boolean joined;

    public int state;

    public int like;
    public int comment;
    public boolean liked;

    public int shopId;
    public String shopName;
    public String shopAddress;

    public List<Picture> photoList;

    /**
     * 汽车热点推荐服务类型中的资讯
     */
    public final static int TOPIC = 30;

    /**
     * 汽车热点推荐服务类型中的活动
     */
    public final static int ACTIVITY = 10;

    /**
     * 汽车热点推荐服务类型中的精选
     */
    public final static int CHOICE = 20;
}
