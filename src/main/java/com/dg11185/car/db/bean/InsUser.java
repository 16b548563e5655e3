/*
 * Holds the user identity, contact and address details that a quote request needs, as public
 * fields. writeToParcel writes name with writeString, the other strings with writeValue and age as
 * an int. The private Parcel constructor reads them back in that same order, choosing readString
 * or readValue to match each write. CREATOR hands Android's unparceling to that constructor.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报价接口用到的用户信息
 */
public class InsUser implements Parcelable {

    public int id;

    public String name;

    public String cardType;

    public String cardCode;

    public String sex;

    public int age;

    public String tel;

    public String email;

    public String province;

    public String city;

    public String county;

    public String post;

    public String address;

    public InsUser() {}

    /**
     * Sets only id; every other field keeps its Java default of null or 0.
     */
    public InsUser(int id) {
        this.id = id;
    }

    /**
     * Each line is the field name followed directly by its value with no separator, so an age of
     * 30 prints as age30.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id").append(id).append("\n");
        sb.append("name").append(name).append("\n");
        sb.append("cardType").append(cardType).append("\n");
        sb.append("cardCode").append(cardCode).append("\n");
        sb.append("sex").append(sex).append("\n");
        sb.append("age").append(age).append("\n");
        sb.append("tel").append(tel).append("\n");
        sb.append("email").append(email).append("\n");
        sb.append("province").append(province).append("\n");
        sb.append("city").append(city).append("\n");
        sb.append("county").append(county).append("\n");
        sb.append("post").append(post).append("\n");
        sb.append("address").append(address).append("\n");
        return sb.toString();
    }

    public static final Creator<InsUser> CREATOR = new Creator<InsUser>() {
        @Override
        public InsUser createFromParcel(Parcel source) {
            return new InsUser(source);
        }

        @Override
        public InsUser[] newArray(int size) {
            return new InsUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(cardType);
        dest.writeValue(cardCode);
        dest.writeValue(sex);
        dest.writeInt(age);
        dest.writeValue(tel);
        dest.writeValue(email);
        dest.writeValue(province);
        dest.writeValue(city);
        dest.writeValue(county);
        dest.writeValue(post);
        dest.writeValue(address);
    }

    /**
     * Values are read by position, not by name, so any change to the write sequence must be
     * mirrored here.
     */
    private InsUser(Parcel src) {
        name = src.readString();
        // readValue must pair with writeValue: it consumes the type marker before the string and
        // returns null when null was written.
        cardType = (String) src.readValue(String.class.getClassLoader());
        cardCode = (String) src.readValue(String.class.getClassLoader());
        sex = (String) src.readValue(String.class.getClassLoader());
        age = src.readInt();
        tel = (String) src.readValue(String.class.getClassLoader());
        email = (String) src.readValue(String.class.getClassLoader());
        province = (String) src.readValue(String.class.getClassLoader());
        city = (String) src.readValue(String.class.getClassLoader());
        county = (String) src.readValue(String.class.getClassLoader());
        post = (String) src.readValue(String.class.getClassLoader());
        address = (String) src.readValue(String.class.getClassLoader());
    }

}
