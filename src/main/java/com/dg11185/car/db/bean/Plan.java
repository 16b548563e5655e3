/*
 * Groups InsPrice quotes under a named plan, with enable defaulting to true and checked to false.
 * The constructor always creates an empty list.
 */
package com.dg11185.car.db.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 险种方案
 */
public class Plan {

    public boolean enable = true;

    public boolean checked = false;

    public String name;

    public List<InsPrice> insPriceList;

    public Plan(String name) {
        this.name = name;
        insPriceList = new ArrayList<>();
    }

}
