/*
 * Insured vehicle with its owner held as an InsUser, which can be parcelled between components.
 * The Parcel constructor reads in the same order writeToParcel writes. quoteTime is not written,
 * so a rebuilt InsCar has quoteTime 0.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InsCar implements Parcelable {

    public String license;
    public String engineCode;
    public String frameCode;
    public String carType;
    public String regDate;
    public long quoteTime;
    public String areaNum;

    public InsUser carHost;

    public InsCar() {

    }

    private InsCar(Parcel in) {
        license = in.readString();
        engineCode = in.readString();
        frameCode = in.readString();
        carType = in.readString();
        regDate = in.readString();
        areaNum = in.readString();
        // The nested owner is read with InsUser's class loader; a null carHost is carried through
        // by writeParcelable and readParcelable.
        carHost = in.readParcelable(InsUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<InsCar> CREATOR = new Parcelable.Creator<InsCar>() {

        @Override
        public InsCar createFromParcel(Parcel source) {
            return new InsCar(source);
        }

        @Override
        public InsCar[] newArray(int size) {
            return new InsCar[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(license);
        dest.writeString(engineCode);
        dest.writeString(frameCode);
        dest.writeString(carType);
        dest.writeString(regDate);
        dest.writeString(areaNum);
        // Flags are passed as 0 for the nested owner, and this call must stay at the same position
        // as readParcelable.
        dest.writeParcelable(carHost, 0);
    }
}
