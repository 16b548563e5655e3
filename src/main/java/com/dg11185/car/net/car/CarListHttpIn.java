/*
 * Request for car/getCarList.do; the path is set once in the constructor, and parseData delegates
 * each response to a new CarListHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CarListHttpIn extends HttpIn<CarListHttpOut> {
    private final static String METHOD_NAME="car/getCarList.do";
    public CarListHttpIn(){
        setMethodName(METHOD_NAME);

    }

    @Override
    protected CarListHttpOut parseData(JSONObject data) throws JSONException {
        CarListHttpOut out=new CarListHttpOut();
        out.parseData(data);
        return out;
    }
}
