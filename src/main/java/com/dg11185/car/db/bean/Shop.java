/*
 * Plain record for a shop: industry labels, rating, contact and address, double coordinates, int
 * distance, a favourite flag, photos, and one favor item and one group item with sales and stock.
 * With no constructor, photoList stays null and numbers stay 0 until set.
 */
package com.dg11185.car.db.bean;

import java.util.List;

/**
 * 美容店实体类
 */
public class Shop {

    public int id;

    public int industryId;

    public String industryName;

    public String parentIndustryName;

    public String coverUrl;

    public String name;

    public String description;

    public float score;

    public String count;

    public String tel;

    public String province;

    public String city;

    public String areaNum;

    public String address;

    public String landMark;

    public double lng;

    public double lat;

    public int distance;

    public boolean isFavorite;

    public List<Picture> photoList;

    public int favorId;

    public String favorName;

    public String favorLabel;

    public int favorSales;

    public int favorStock;

    public int groupId;

    public String groupName;

    public float groupPrice;

    public float groupPriceOrg;

    public int groupSales;

    public int groupStock;

}
