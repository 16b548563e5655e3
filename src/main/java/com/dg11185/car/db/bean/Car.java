/*
 * Car record that can pass between Android components as a Parcelable and be copied with clone or
 * setData. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order. series and insOrderList are not parcelled, so a car rebuilt from a Parcel has both
 * null.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Car implements Parcelable, Cloneable {

    public int id;
    public String license;
    public String frameCode;    // 车架号
    public String engineCode;   // 发动机号

    public String areaNum;
    public String areaName;

    public CarSeries series;

    public String insExpiry;
    public int vrTotalCount;            // 查询违章的总次数
    public int vrNewCount;              // 新的违章次数
    public int vrPendingCount;          // 待处理的违章次数

    public List<InsOrderTiny> insOrderList;

    public Car() {

    }

    private Car(Parcel in) {
        id = in.readInt();
        // readValue pairs with writeValue, so null strings survive the round trip.
        license = (String) in.readValue(String.class.getClassLoader());
        frameCode = (String) in.readValue(String.class.getClassLoader());
        engineCode = (String) in.readValue(String.class.getClassLoader());
        areaNum = (String) in.readValue(String.class.getClassLoader());
        areaName = (String) in.readValue(String.class.getClassLoader());
        series = null;
        insExpiry = (String) in.readValue(String.class.getClassLoader());
        vrTotalCount = in.readInt();
        vrNewCount = in.readInt();
        vrPendingCount = in.readInt();
    }

    /**
     * super.clone makes a shallow copy, so series and insOrderList are shared with the original;
     * the catch branch builds the copy through setData instead, which leaves insOrderList null.
     */
    @Override
    public Object clone() {
        Object object;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            object = new Car();
            ((Car) object).setData(this);
        }
        return object;
    }

    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {

        @Override
        public Car createFromParcel(Parcel source) {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, so a new field has to be added
     * at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeValue(license);
        dest.writeValue(frameCode);
        dest.writeValue(engineCode);
        dest.writeValue(areaNum);
        dest.writeValue(areaName);
        dest.writeValue(insExpiry);
        dest.writeInt(vrTotalCount);
        dest.writeInt(vrNewCount);
        dest.writeInt(vrPendingCount);
    }

    /**
     * Copies every field except insOrderList; series is copied by reference, so both cars point at
     * the same CarSeries.
     */
    public void setData(Car car) {
        this.id = car.id;
        this.license = car.license;
        this.frameCode = car.frameCode;
        this.engineCode = car.engineCode;
        this.areaNum = car.areaNum;
        this.areaName = car.areaName;
        this.series = car.series;
        this.insExpiry = car.insExpiry;
        this.vrTotalCount = car.vrTotalCount;
        this.vrNewCount = car.vrNewCount;
        this.vrPendingCount = car.vrPendingCount;
    }
}
