/*
 * Plain holder for a car brand, with its pinyin name, initial and index.
 */
package com.dg11185.car.db.bean;

public class CarBrand {

    public int id;
    public String name;
    public String logo;
    public String desc;

    public String name_pinyin;
    public String name_initial;

    public int index;
}
