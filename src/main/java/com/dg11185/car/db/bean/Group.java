/*
 * Plain data holder for a group-buy item; the fields from shopId on describe the shop that sells
 * it. It has no behaviour of its own.
 */
package com.dg11185.car.db.bean;

import java.util.List;

/**
 * 团购商品实体类（附带所属商家信息）
 */
public class Group {

    public int id;

    public String name;

    public String description;

    public String coverUrl;

    public float price;

    public float orgPrice;

    public float score;

    public int stock;

    public int sales;

    /**
     * -1 已下架，0 未发布，1 已上架
     */
    public int status;

    public String buyDeadline;

    public String consumeDeadline;

    public boolean isFavorite;

    /**
     * No list is initialised here, so photoList, rules and suitList are null until something
     * assigns them.
     */
    public List<Picture> photoList;

    public List<KeyValue> rules;

    public List<Suit> suitList;

    // 所属商家
    public int shopId;

    public String shopName;

    public String shopCoverUrl;

    public boolean isShopFavorite;

    public int industryId;

    public String industryName;

    public String parentIndustryName;

    public String tel;

    public String province;

    public String city;

    public String count;    // 区县

    public String areaNum;

    public String address;

    public String landMark;

    public double lng;

    public double lat;

    public int distance;
}
