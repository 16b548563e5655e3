/*
 * Fetches the brand list: the constructor fixes the path car/getBrandList.do, and every response
 * is parsed into a fresh CarBrandHttpOut before reaching the listener.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandHttpIn extends HttpIn<CarBrandHttpOut> {
    private final static String METHOD_NAME="car/getBrandList.do";
    
    public CarBrandHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CarBrandHttpOut parseData(JSONObject data) throws JSONException {
        CarBrandHttpOut out=new CarBrandHttpOut();
        out.parseData(data);
        return out;
    }
}
