package com.dg11185.car.db.bean;

/**
 * 套餐信息
 * APP-Suit
 */
public class Suit {

    public int id;

    public String name;

    /**
     * isItem picks how the entry is read: true for a single item, false for a package.
     */
    public boolean isItem; // true：项目；false：套餐

    public String price; // 价格

    public int amount; // 数量

    public String unit; // 单位
}
