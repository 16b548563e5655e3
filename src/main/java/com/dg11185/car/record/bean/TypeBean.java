/*
 * Record type definition (id, name, description, resource id, state) that sorts by id.
 */
package com.dg11185.car.record.bean;

public class TypeBean implements Comparable<TypeBean>{

    public int ids;

    public String names;

    public String descn;
    
    public int resourceId;
    
    public int state;

    @Override
    public int compareTo(TypeBean another) {
        // Ascending by ids: 2 against 5 gives -3, so 2 sorts first.
        return this.ids - another.ids;
    }

}
