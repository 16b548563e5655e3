/*
 * Insurance kind with a type, prices and a seat count, which can be parcelled between components.
 * toString prints one name:value line per field. Parcel reading and writing must follow the same
 * field order.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 险种说明类
 */
public class InsKind implements Parcelable {

    public int id;
    public String name;
    public String description;
    public int type;            // 1: 商业险, 2: 交强险
    public int insPrice;        // 保费价格,以分为单位, 3881.8元=388180, 用于计算当有活动(orgPrice>price时的优惠额度)

    public float price;         // 商店价
    public float orgPrice;      // 参考价
    public int seatNum;         // 座位数，用于列表中显示，在用户选择指定座位数的保险公司，不显示其保价

    @Override
    public String toString() {
        // Each line ends with a newline, and description comes last, printing as null when it is
        // unset.
        StringBuilder builder = new StringBuilder();
        builder.append("id").append(":").append(id).append("\n");
        builder.append("name").append(":").append(name).append("\n");
        builder.append("type").append(":").append(type).append("\n");
        builder.append("insPrice").append(":").append(insPrice).append("\n");
        builder.append("price").append(":").append(price).append("\n");
        builder.append("orgPrice").append(":").append(orgPrice).append("\n");
        builder.append("seatNum").append(":").append(seatNum).append("\n");
        builder.append("description").append(":").append(description).append("\n");
        return builder.toString();
    }

    /**
     * Leaves numbers at 0 and strings null until the fields are assigned.
     */
    public InsKind() {

    }

    /**
     * Reads id, name, type, insPrice, price, orgPrice, seatNum and then description; any change to
     * this order must also be made in writeToParcel, or later fields get the wrong values.
     */
    private InsKind(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        insPrice = in.readInt();
        price = in.readFloat();
        orgPrice = in.readFloat();
        seatNum = in.readInt();
        description = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<InsKind> CREATOR = new Creator<InsKind>() {

        @Override
        public InsKind createFromParcel(Parcel source) {
            return new InsKind(source);
        }

        @Override
        public InsKind[] newArray(int size) {
            return new InsKind[size];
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
        dest.writeInt(type);
        dest.writeInt(insPrice);
        dest.writeFloat(price);
        dest.writeFloat(orgPrice);
        dest.writeInt(seatNum);
        // description uses writeValue to match readValue on the other side, so null is kept.
        dest.writeValue(description);
    }
}
