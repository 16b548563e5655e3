/*
 * Car series record that can be parcelled between components or cloned. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, or every later field shifts.
 * index is not parcelled, so it arrives as 0.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CarSeries implements Parcelable, Cloneable {

    public int id;
    public String name, name_pinyin, name_initial;
    public int brandId;
    public String brandName;
    public String logo;
    public String displayUrl;

    public int index;

    public CarSeries() {

    }

    private CarSeries(Parcel in) {
        id = in.readInt();
        name = in.readString();
        name_pinyin = in.readString();
        name_initial = in.readString();
        brandId = in.readInt();
        brandName = in.readString();
        // logo and displayUrl go through writeValue and readValue, while the other strings use
        // writeString and readString; both pairs carry null.
        logo = (String) in.readValue(String.class.getClassLoader());
        displayUrl = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Shallow field copy, so the clone shares the same String objects.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static final Creator<CarSeries> CREATOR = new Creator<CarSeries>() {

        @Override
        public CarSeries createFromParcel(Parcel source) {
            return new CarSeries(source);
        }

        @Override
        public CarSeries[] newArray(int size) {
            return new CarSeries[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(name_pinyin);
        dest.writeString(name_initial);
        dest.writeInt(brandId);
        dest.writeString(brandName);
        dest.writeValue(logo);
        dest.writeValue(displayUrl);
    }

}
