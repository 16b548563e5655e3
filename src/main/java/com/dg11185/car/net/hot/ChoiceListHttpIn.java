/*
 * Sets the endpoint path selectMer/list.do and returns a ChoiceListHttpOut built from the reply.
 */
package com.dg11185.car.net.hot;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceListHttpIn extends HttpIn<ChoiceListHttpOut> {

	public static final String METHOD_NAME = "selectMer/list.do";

	public ChoiceListHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected ChoiceListHttpOut parseData(JSONObject json) throws JSONException {
		ChoiceListHttpOut out = new ChoiceListHttpOut();
		out.parseData(json);
		return out;
	}

}
