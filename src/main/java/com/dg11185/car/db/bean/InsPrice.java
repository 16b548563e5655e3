/*
 * Carries one quote as public fields: identity and display fields, commercial, traffic and tax
 * fees each paired with an org value, a claim count, an insure type and a list of InsKind entries.
 * It implements Parcelable so it can be passed between Android components. writeToParcel and the
 * private Parcel constructor are a matched pair: a Parcel carries no field names, so both must
 * handle the same fields in the same order. The static CREATOR is what Android uses to rebuild
 * instances, and it hands that work to the Parcel constructor.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 险种报价
 */
public class InsPrice implements Parcelable {

    public int id;

    public String name;

    public String shortName;

    public String logo;

    public int quotedType;

    public String tag;

    /**
     * Parceled as an int, 1 for true and 0 for false; any int other than 1 reads back as false.
     */
    public boolean state;

    public float price;

    public float orgPrice;

    public boolean priceState;

    public String validDate;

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
     * The no-arg constructor leaves this null; only the Parcel constructor guarantees a non-null
     * list.
     */
    public List<InsKind> insKindList;

    public InsPrice() {}

    /**
     * Emits one name:value line per printed field, in declaration order, each ending in a newline.
     * insKindList is appended through List.toString, so its elements render through InsKind's own
     * toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id").append(":").append(id).append("\n");
        sb.append("name").append(":").append(name).append("\n");
        sb.append("shortName").append(":").append(shortName).append("\n");
        sb.append("logo").append(":").append(logo).append("\n");
        sb.append("state").append(":").append(state).append("\n");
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

    /**
     * Android looks up this static field by the exact name CREATOR to unparcel instances; newArray
     * supports typed arrays of the class.
     */
    public static final Creator<InsPrice> CREATOR = new Creator<InsPrice>() {
        @Override
        public InsPrice createFromParcel(Parcel source) {
            return new InsPrice(source);
        }

        @Override
        public InsPrice[] newArray(int size) {
            return new InsPrice[size];
        }
    };

    /**
     * Returning 0 declares that no special objects such as file descriptors are in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the wire layout that the Parcel constructor reads back position
     * by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(logo);
        dest.writeInt(quotedType);
        // tag goes through writeValue, which prefixes a type marker, so the reader must use
        // readValue and not readString to stay aligned.
        dest.writeValue(tag);
        // Parcel has no boolean write used here, so each flag is stored as the int 1 or 0.
        dest.writeInt(state ? 1 : 0);
        dest.writeFloat(price);
        dest.writeFloat(orgPrice);
        dest.writeInt(priceState ? 1 : 0);
        dest.writeString(validDate);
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
        // writeTypedList writes the element count and then each InsKind through that class's own
        // writeToParcel.
        dest.writeTypedList(insKindList);
    }

    /**
     * Rebuilds an instance from the exact sequence that writeToParcel produced; reordering either
     * side shifts every later read and scrambles the values.
     */
    private InsPrice(Parcel src) {
        id = src.readInt();
        name = src.readString();
        shortName = src.readString();
        logo = src.readString();
        quotedType = src.readInt();
        // readValue consumes the type marker and returns the String that was written, or null if
        // null was written.
        tag = (String) src.readValue(String.class.getClassLoader());
        state = src.readInt() == 1;
        price = src.readFloat();
        orgPrice = src.readFloat();
        priceState = src.readInt() == 1;
        validDate = src.readString();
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
        // A fresh list is needed because readTypedList fills an existing list instead of returning
        // one, so insKindList is never null after unparceling.
        insKindList = new ArrayList<InsKind>();
        src.readTypedList(insKindList, InsKind.CREATOR);
    }

}
