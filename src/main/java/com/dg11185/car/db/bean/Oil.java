/*
 * Name and price pair, both kept as strings.
 */
package com.dg11185.car.db.bean;

public class Oil {

    public String name;

    public String price;

    public Oil() {}

    public Oil(String name, String price) {
        this.name = name;
        this.price = price;
    }

}
