/*
 * Serializable entry for a wiki law or category item; toString returns names, and clone returns a
 * shallow Object.clone copy, which works because the class implements Cloneable.
 */
package com.dg11185.car.db.bean;

import java.io.Serializable;

/**
 * 汽车百科法律规定及类型分类实体类
 */
public class WikiCategory implements Serializable, Cloneable {

    public String names;  // 名称

    public String ids;  // ids ( ids区分法规 名称相同 )

    public String description;  // 描述

    public String icon; // 图标路径

    public String state;    // 状态

    public String imgUrl;   // 图片路径

    @Override
    public String toString() {
        return this.names;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
