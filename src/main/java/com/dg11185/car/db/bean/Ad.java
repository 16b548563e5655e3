/*
 * Plain holder for an advertisement; the int constructor sets only id and leaves the other fields
 * null or 0.
 */
package com.dg11185.car.db.bean;

public class Ad {

    public int id;
    public String name;                     // 广告对外名称
    public String description;              // 广告描述
    public String areaNum;                  // 区域号
    public String url;                      // 广告显示图片地址
    public String keyWord;
    public int action;                      // 广告点击行为

    public Ad() {

    }

    public Ad(int id) {
        this.id = id;
    }

}
