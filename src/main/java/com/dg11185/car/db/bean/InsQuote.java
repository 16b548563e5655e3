/*
 * Holds a saved quote result: a total and commercial, traffic and tax fees, each paired with an
 * org value, plus identifying codes, a claim count, an insure type and the InsKind list. Its
 * fields are a subset of InsPrice's pricing fields, declared separately rather than shared. It
 * parcels them in the same way: writeToParcel and the private Parcel constructor must list the
 * fields in identical order. CREATOR routes Android's unparceling to that constructor.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价拆单保存后的结果
 */
public class InsQuote implements Parcelable {

    public float price;

    public float orgPrice;

    public String areaNum;

    public String orderCode;

    public String quoteCode;

    public float commerceFee;

    public float commerceOrgFee;

    public float trafficFee;

    public float trafficOrgFee;

    public float taxFee;

    public float taxOrgFee;

    public int claimCount;

    public String insureType;

    /**
     * Null after the no-arg constructor; non-null, possibly empty, after unparceling.
     */
    public List<InsKind> insKindList;

    public InsQuote() {}

    /**
     * Writes one name:value line for each field; the InsKind list is rendered by List.toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("price").append(":").append(price).append("\n");
        sb.append("orgPrice").append(":").append(orgPrice).append("\n");
        sb.append("areaNum").append(":").append(areaNum).append("\n");
        sb.append("orderCode").append(":").append(orderCode).append("\n");
        sb.append("quoteCode").append(":").append(quoteCode).append("\n");
        sb.append("commerceFee").append(":").append(commerceFee).append("\n");
        sb.append("commerceOrgFee").append(":").append(commerceOrgFee).append("\n");
        sb.append("trafficFee").append(":").append(trafficFee).append("\n");
        sb.append("trafficOrgFee").append(":").append(trafficOrgFee).append("\n");
        sb.append("taxFee").append(":").append(taxFee).append("\n");
        sb.append("taxOrgFee").append(":").append(taxOrgFee).append("\n");
        sb.append("claimCount").append(":").append(claimCount).append("\n");
        sb.append("insureType").append(":").append(insureType).append("\n");
        sb.append("insKindList").append(":").append(insKindList).append("\n");
        return sb.toString();
    }

    public static final Creator<InsQuote> CREATOR = new Creator<InsQuote>() {
        @Override
        public InsQuote createFromParcel(Parcel source) {
            return new InsQuote(source);
        }

        @Override
        public InsQuote[] newArray(int size) {
            return new InsQuote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike InsPrice, every String here goes through writeString, so the reader must use
     * readString for each of them in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(price);
        dest.writeFloat(orgPrice);
        dest.writeString(areaNum);
        dest.writeString(orderCode);
        dest.writeString(quoteCode);
        dest.writeFloat(commerceFee);
        dest.writeFloat(commerceOrgFee);
        dest.writeFloat(trafficFee);
        dest.writeFloat(trafficOrgFee);
        dest.writeFloat(taxFee);
        dest.writeFloat(taxOrgFee);
        dest.writeInt(claimCount);
        dest.writeString(insureType);
        dest.writeTypedList(insKindList);
    }

    /**
     * Reads back in writeToParcel's order. The list is allocated first because readTypedList fills
     * an existing list.
     */
    private InsQuote(Parcel src) {
        price = src.readFloat();
        orgPrice = src.readFloat();
        areaNum = src.readString();
        orderCode = src.readString();
        quoteCode = src.readString();
        commerceFee = src.readFloat();
        commerceOrgFee = src.readFloat();
        trafficFee = src.readFloat();
        trafficOrgFee = src.readFloat();
        taxFee = src.readFloat();
        taxOrgFee = src.readFloat();
        claimCount = src.readInt();
        insureType = src.readString();
        insKindList = new ArrayList<InsKind>();
        src.readTypedList(insKindList, InsKind.CREATOR);
    }

}
