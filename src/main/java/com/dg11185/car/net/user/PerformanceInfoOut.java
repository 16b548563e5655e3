/*
 * Turns one performance detail reply into a MyPerformance object. The type is not read from the
 * reply: it is given to the constructor and stamped onto the result. The whole perfInfo object is
 * copied into the same set of fields whatever the type, so fields that a type's reply lacks come
 * out empty.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.MyPerformance;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条业绩的详情，字段随业绩类型不同（1 保险，2 团购，3 优惠券）
 */
public class PerformanceInfoOut extends HttpOut {
    private int perfType;
    private MyPerformance myPerformance;

    public PerformanceInfoOut(int perfType) {
        this.perfType = perfType;
    }

    /**
     * Returns null until parseData has run.
     */
    public MyPerformance getMyPerformance() {
        return myPerformance;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // data and perfInfo are both required, and if either is missing a JSONException is thrown.
        JSONObject info = response.getJSONObject("data").getJSONObject("perfInfo");
        myPerformance = new MyPerformance();
        myPerformance.perfType = perfType;
        myPerformance.perfId = info.optString("perfId");
        myPerformance.managerId = info.optString("managerId");
        myPerformance.createTime = info.optString("createTime");
        // points and quotePlanType default to "0", while every other missing field becomes an
        // empty string.
        myPerformance.points = info.optString("points", "0");
        myPerformance.merchantName = info.optString("merchantName");
        myPerformance.prodAmount = info.optString("prodAmount");
        myPerformance.useDate = info.optString("useDate");
        myPerformance.preflabel = info.optString("preflabel");
        myPerformance.userPhone = info.optString("userPhone");
        myPerformance.carNumber = info.optString("carNumber");
        myPerformance.totalRealPrm = info.optString("totalRealPrm");
        myPerformance.appTel = info.optString("appTel");
        myPerformance.insrncBgnTm = info.optString("insrncBgnTm");
        myPerformance.insrncEndTm = info.optString("insrncEndTm");
        myPerformance.trafficBgnTm = info.optString("trafficBgnTm");
        myPerformance.trafficEndTm = info.optString("trafficEndTm");
        myPerformance.insureCompId = info.optString("insureCompId");
        myPerformance.insureCompName = info.optString("insureCompName");
        myPerformance.insureCompShortName = info.optString("insureCompShortName");
        myPerformance.quotePlanType = info.optString("quotePlanType", "0");
    }
}
