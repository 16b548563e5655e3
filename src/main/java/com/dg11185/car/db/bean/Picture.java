/*
 * Image address with its description, made Parcelable. The Parcel constructor reads url and then
 * describe, the same order writeToParcel writes them.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片信息：地址与描述
 */
public class Picture implements Parcelable {

    public String url;

    public String describe;

    /**
     * Leaves both fields null.
     */
    public Picture() {
    }

    private Picture(Parcel in) {
        url = in.readString();
        describe = in.readString();
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {

        @Override
        public Picture createFromParcel(Parcel source) {
            return new Picture(source);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(describe);
    }
}
