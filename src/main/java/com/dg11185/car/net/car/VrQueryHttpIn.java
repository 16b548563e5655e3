/*
 * Sets the endpoint path trafficIllegal/queryIllegal.do and returns a fresh VrQueryHttpOut once it
 * has parsed the reply.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class VrQueryHttpIn extends HttpIn<VrQueryHttpOut> {

	private static final String METHOD_NAME = "trafficIllegal/queryIllegal.do";

	public VrQueryHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected VrQueryHttpOut parseData(JSONObject json) throws JSONException {
		VrQueryHttpOut mOut = new VrQueryHttpOut();
		mOut.parseData(json);
		return mOut;
	}

}
