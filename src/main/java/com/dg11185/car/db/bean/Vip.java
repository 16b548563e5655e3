package com.dg11185.car.db.bean;

/**
 * 会员卡信息
 */
public class Vip {

    public int id; // id

    public String name; // 卡名称

    public String logo;  // 卡logo

    /**
     * Despite its comment, this is named areaNum like the area codes elsewhere, so check which
     * value the server sends.
     */
    public String areaNum; // 省份

    public String validTime; // 有效期
}
