/*
 * One region row from tb_city (province, city or district), made Parcelable so it can be passed
 * between components. writeToParcel and the Parcel constructor must keep the same field order,
 * because values are read back by position. toString returns the name, so anything that shows the
 * object as text displays the name.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市（省、市、区县）信息类
 */
public class City implements Parcelable {

    public int id;
    public String name;
    public String code;         // 邮编
    public String area;         // 区域编码：省 5 位，市 10 位，区县 15 位
    public double lat, lng;
    public int pid;             // 上级地区 id，省级为 1
    public String license;      // 车牌简称，如“粤”、“粤A”
    public boolean enable;
    public int type;            // 0 普通城市列表，1 支持投保的城市列表
    public int unityId;         // 行政区划代码

    public City() {
    }

    /**
     * Builds a City with only the plate abbreviation and the enabled flag; every other field keeps
     * its default of 0, 0.0 or null.
     */
    public City(String license, boolean enable) {
        this.license = license;
        this.enable = enable;
    }

    private City(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        area = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        pid = in.readInt();
        license = in.readString();
        // enable travels as an int, and any value other than 1 reads back as false.
        enable = in.readInt() == 1;
        type = in.readInt();
        unityId = in.readInt();
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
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
        dest.writeString(code);
        dest.writeString(area);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(pid);
        dest.writeString(license);
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(type);
        dest.writeInt(unityId);
    }

    @Override
    public String toString() {
        return name;
    }
}
