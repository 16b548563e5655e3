/*
 * Data holder for an encyclopedia article; every field, the counts and hot flag included, is kept
 * as a String.
 */
package com.dg11185.car.db.bean;

/**
 * 汽车百科文章
 */
public class Wiki {

    public String ids;

    public String title;

    public String cover;

    public String categoryId;

    public String categoryName;

    public String createTime;

    public String isHot;

    public String likeCount;

    public String readCount;

}
