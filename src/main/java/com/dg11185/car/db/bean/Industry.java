/*
 * Industry category node with a parent id and a weight; id 0, ROOT_ID, is the all-categories
 * entry.
 */
package com.dg11185.car.db.bean;

/**
 * 行业领域类
 */
public class Industry implements Cloneable {

    public int id;
    public String name;
    public String url;

    public int pid, weight;

    public Industry() {
    }

    /**
     * Only ROOT_ID fills the fields; any other argument is not stored and leaves every field at
     * its default.
     */
    public Industry(int id) {
        super();
        if (id == ROOT_ID) {
            this.id = 0;
            this.name = "全部分类";
            this.url = "";
            this.pid = 0;
            this.weight = 0;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static final int ROOT_ID = 0;

}
