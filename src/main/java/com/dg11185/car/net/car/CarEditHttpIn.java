/*
 * Sends car/saveCar.do with whatever parameters the caller adds, then hands each response to a new
 * CarEditHttpOut that reads back the saved car.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CarEditHttpIn extends HttpIn<CarEditHttpOut> {
    private final static String METHOD_NAME="car/saveCar.do";
    public CarEditHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CarEditHttpOut parseData(JSONObject data) throws JSONException {
        CarEditHttpOut out=new CarEditHttpOut();
        out.parseData(data);
        return out;
    }
}
