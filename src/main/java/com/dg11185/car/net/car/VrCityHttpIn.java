/*
 * Sets the endpoint path trafficIllegal/getCities.do and parses the reply into a VrCityHttpOut
 * that stamps every City with the cityId given to the constructor.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class VrCityHttpIn extends HttpIn<VrCityHttpOut> {

	private static final String METHOD_NAME = "trafficIllegal/getCities.do";

	/**
	 * Used only as the parent id handed to VrCityHttpOut, which copies it into each City.pid.
	 */
	private int cityId;

	public VrCityHttpIn(int cityId) {
		setMethodName(METHOD_NAME);
		this.cityId = cityId;
	}

	@Override
	protected VrCityHttpOut parseData(JSONObject json) throws JSONException {
		VrCityHttpOut mOut = new VrCityHttpOut(cityId);
		mOut.parseData(json);
		return mOut;
	}

}
