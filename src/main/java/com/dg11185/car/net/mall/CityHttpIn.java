/*
 * Requests an area list from one of two endpoints, chosen by the constructor's type argument. The
 * same type is passed to CityHttpOut so the parser reads the matching JSON keys.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CityHttpIn extends HttpIn<CityHttpOut> {

    private static final String METHOD_NAME_NORMAL = "common/getArea.do";
    private static final String METHOD_NAME_INSURANCE = "insurance/getInscSupportArea.do";
    /**
     * Kept so that parseData can tell CityHttpOut which array key and version fallback to use.
     */
    private int cityType;

    public CityHttpIn(int type) {
        this.cityType = type;

        // type 1: cities supported by insurance
        if (type == 1) {
            setMethodName(METHOD_NAME_INSURANCE);
        } else {
            // Any type other than 1, for example 0 or 2, uses the general area endpoint.
            setMethodName(METHOD_NAME_NORMAL);
        }

    }

    @Override
    protected CityHttpOut parseData(JSONObject data) throws JSONException {
        CityHttpOut out = new CityHttpOut(cityType);
        out.parseData(data);
        return out;
    }

}
