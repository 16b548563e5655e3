/*
 * Plain holder with numeric counters, a score, text fields, a Shop, KeyValue rules and a Picture
 * list.
 */
package com.dg11185.car.db.bean;

import java.util.List;

public class Favor {

    public int id, vipId, sales, stock, status;
    public float score;
    public String vipLogo;
    public String coverUrl;
    public String deadline;
    public String name, label, description;
    public Shop shop;
    public List<KeyValue> rules;
    public List<Picture> photoList;
}
