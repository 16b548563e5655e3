/*
 * Query settings for shop searches: area, keyword, industry, position, radius, sort and page. With
 * init true, the area and position come from CityData and the sort is distance, ascending, from
 * page 0. With false, every field stays at its default of null or 0.
 */
package com.dg11185.car.db.bean;

import com.dg11185.car.data.CityData;

/**
 * 商家查询参数
 */
public class ShopParam {

    public City city;           // 查询区域

    public String shopName;     // 搜索关键词

    public int industryId;      // 行业分类

    public double lat, lng;

    public int radius;          // 查询半径（米）

    public int orderColumn;     // 排序字段：1 距离

    public int orderType;       // 排序方式：0 升序

    public int curPage;

    /**
     * @param init true 时以当前城市、当前位置及默认排序（距离由近到远）初始化
     */
    public ShopParam(boolean init) {
        if (init) {
            CityData cityData = CityData.getInstance();
            city = cityData.currentCity;
            lat = cityData.lat;
            lng = cityData.lng;
            orderColumn = 1;
            orderType = 0;
            curPage = 0;
        }
    }
}
