/*
 * Sets the endpoint path weather/query.do and returns a WeatherHttpOut filled from the reply.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherHttpIn extends HttpIn<WeatherHttpOut> {

	private static final String METHOD_NAME = "weather/query.do";

	public WeatherHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected WeatherHttpOut parseData(JSONObject json) throws JSONException {
		WeatherHttpOut mOut = new WeatherHttpOut();
		mOut.parseData(json);
		return mOut;
	}

}
