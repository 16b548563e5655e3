/*
 * Holds the form data for a quote request: vehicle, owner, insurance choice, personal and
 * supplementary details. The no-arg constructor fills defaults. The Car constructor runs those
 * defaults first, then copies vehicle fields and resolves carCity through CityDao. For parceling,
 * writeToParcel stores strings with writeValue and booleans as 1/0 ints, and the private Parcel
 * constructor reads every field back in the same order, so the two must change together.
 */
package com.dg11185.car.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dg11185.car.db.dao.CityDao;

import java.util.List;

/**
 * 报价请求表单数据
 */
public class Insurance implements Parcelable {

    /*车辆信息*/
    public String carCity;

    public boolean newCar;

    public String license;

    public String engineCode;

    public String frameCode;

    public String carType;

    public String modelNo;

    public String regDate;

    public boolean transferCar;

    public String transferDate;

    /*车主信息*/
    public String hostName;

    public String telephone;

    /*保险信息*/
    public long commerceTime;

    public long trafficTime;

    /**
     * Defaults to 1 in the no-arg constructor.
     */
    public int type;

    public String insKind;

    public String insKindHuman;

    public String quoteScope;

    /*个人信息*/
    public String cardType;

    public String cardCode;

    public String hostSex;

    public int hostAge;

    /*补充信息*/
    public int fuelType;

    public int passengers;

    public int caTypeId;

    public String caCode;

    public String caDate;

    public String taxpayerName;

    public String taxpayerCode;

    public String authCode;

    public static final Creator<Insurance> CREATOR = new Creator<Insurance>() {
        @Override
        public Insurance createFromParcel(Parcel source) {
            return new Insurance(source);
        }

        @Override
        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every String uses writeValue so that nulls round-trip; the Parcel constructor must use
     * readValue for these and read each int and long in its matching position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(carCity);
        dest.writeInt(newCar ? 1 : 0);
        dest.writeValue(license);
        dest.writeValue(engineCode);
        dest.writeValue(frameCode);
        dest.writeValue(carType);
        dest.writeValue(modelNo);
        dest.writeValue(regDate);
        dest.writeInt(transferCar ? 1 : 0);
        dest.writeValue(transferDate);
        dest.writeValue(hostName);
        dest.writeValue(telephone);
        dest.writeLong(commerceTime);
        dest.writeLong(trafficTime);
        dest.writeInt(type);
        dest.writeValue(insKind);
        dest.writeValue(insKindHuman);
        dest.writeValue(quoteScope);
        dest.writeValue(cardType);
        dest.writeValue(cardCode);
        dest.writeValue(hostSex);
        dest.writeInt(hostAge);
        dest.writeInt(fuelType);
        dest.writeInt(passengers);
        dest.writeInt(caTypeId);
        dest.writeValue(caCode);
        dest.writeValue(caDate);
        dest.writeValue(taxpayerName);
        dest.writeValue(taxpayerCode);
        dest.writeValue(authCode);
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, so the default start is exactly one day after now. The
     * product fits in an int before it is added to the long.
     */
    public Insurance() {
        commerceTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        // trafficTime starts equal to commerceTime, so both default to the same moment.
        trafficTime = commerceTime;
        newCar = false;
        transferCar = false;
        type = 1;
        hostAge = 20;
        fuelType = 0;
        passengers = 5;
    }

    /**
     * Runs the default constructor first and then overrides vehicle fields from the car; anything
     * the car does not supply keeps its default or stays null.
     */
    public Insurance(Car car) {
        this();

        // The lookup runs only for a non-empty areaNum. If that city has child entries, carCity
        // takes the first child's area; with none, carCity is the car's own areaNum.
        if(car.areaNum != null && car.areaNum.length() > 0) {
            City city = CityDao.getInstance().getCity(car.areaNum);
            List<City> cityList = CityDao.getInstance().getChildCity(city.id);
            if(cityList.size() > 0) {//获取区
                this.carCity = cityList.get(0).area;
            } else {//获取市
                this.carCity = car.areaNum;
            }
        }
        this.license = car.license;
        // Only a frame code of exactly 17 characters is copied; any other length leaves frameCode
        // null.
        if(car.frameCode != null && car.frameCode.length() == 17) {
            this.frameCode = car.frameCode;
        }
        if(car.engineCode != null) {
            this.engineCode = car.engineCode;
        }
    }

    /**
     * Reads in writeToParcel's exact order. The no-arg constructor is not invoked, so every value,
     * defaults included, comes from the parcel.
     */
    private Insurance(Parcel src) {
        carCity = (String) src.readValue(String.class.getClassLoader());
        newCar = src.readInt() == 1;
        license = (String) src.readValue(String.class.getClassLoader());
        engineCode = (String) src.readValue(String.class.getClassLoader());
        frameCode = (String) src.readValue(String.class.getClassLoader());
        carType = (String) src.readValue(String.class.getClassLoader());
        modelNo = (String) src.readValue(String.class.getClassLoader());
        regDate = (String) src.readValue(String.class.getClassLoader());
        transferCar = src.readInt() == 1;
        transferDate = (String) src.readValue(String.class.getClassLoader());
        hostName = (String) src.readValue(String.class.getClassLoader());
        telephone = (String) src.readValue(String.class.getClassLoader());
        commerceTime = src.readLong();
        trafficTime = src.readLong();
        type = src.readInt();
        insKind = (String) src.readValue(String.class.getClassLoader());
        insKindHuman = (String) src.readValue(String.class.getClassLoader());
        quoteScope = (String) src.readValue(String.class.getClassLoader());
        cardType = (String) src.readValue(String.class.getClassLoader());
        cardCode = (String) src.readValue(String.class.getClassLoader());
        hostSex = (String) src.readValue(String.class.getClassLoader());
        hostAge = src.readInt();
        fuelType = src.readInt();
        passengers = src.readInt();
        caTypeId = src.readInt();
        caCode = (String) src.readValue(String.class.getClassLoader());
        caDate = (String) src.readValue(String.class.getClassLoader());
        taxpayerName = (String) src.readValue(String.class.getClassLoader());
        taxpayerCode = (String) src.readValue(String.class.getClassLoader());
        authCode = (String) src.readValue(String.class.getClassLoader());
    }

}
