/*
 * Static list of shops shared by the map pages. Callers replace its contents with resetShakeList
 * or append to it with addShakeItem, and the list object itself is never swapped.
 */
package com.dg11185.car.data;

import com.dg11185.car.db.bean.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图页面共用的商家列表（摇一摇结果或单个商家）
 */
public class ShopData {

    /**
     * 列表对象不变，只在原处清空和填充，持有它的页面看到的始终是最新内容
     */
    public static final List<Shop> SHAKE_ITEMS = new ArrayList<>();

    /**
     * 以 shopList 替换列表内容，null 时只清空
     */
    public static void resetShakeList(List<Shop> shopList) {
        SHAKE_ITEMS.clear();
        if (shopList != null) {
            SHAKE_ITEMS.addAll(shopList);
        }
    }

    public static void addShakeItem(Shop shop) {
        SHAKE_ITEMS.add(shop);
    }
}
