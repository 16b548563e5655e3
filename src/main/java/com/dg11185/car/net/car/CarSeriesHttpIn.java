/*
 * Calls car/getCarSeries.do and wraps the response in a new CarSeriesHttpOut; any filter
 * parameters come from the caller through addData.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesHttpIn extends HttpIn<CarSeriesHttpOut> {
    private final static String METHOD_NAME="car/getCarSeries.do";

    public CarSeriesHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CarSeriesHttpOut parseData(JSONObject data) throws JSONException {
        CarSeriesHttpOut out=new CarSeriesHttpOut();
        out.parseData(data);
        return out;
    }
}
