/*
 * Requests the top-level industry categories: the constructor sets the endpoint path, and
 * parseData lets a new IndustryHttpOut read the reply.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一级行业分类.
 *
 */

public class IndustryHttpIn extends HttpIn<IndustryHttpOut> {
    public static final String METHOD_NAME = "industry/areaIndustry.do";

    public IndustryHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected IndustryHttpOut parseData(JSONObject jsonObject) throws JSONException {
        IndustryHttpOut info = new IndustryHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
