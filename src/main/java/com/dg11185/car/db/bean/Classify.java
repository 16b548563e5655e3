/*
 * Plain holder for a classification entry with an id, a name and a url.
 */
package com.dg11185.car.db.bean;

public class Classify {

    public int id;
    public String name;
    public String url;

}
