/*
 * Sets the endpoint path wiki/getWikiList.do and returns a WikiListHttpOut built from the reply.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class WikiListHttpIn extends HttpIn<WikiListHttpOut> {

	private static final String METHOD_NAME = "wiki/getWikiList.do";

	public WikiListHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected WikiListHttpOut parseData(JSONObject json) throws JSONException {
		WikiListHttpOut out = new WikiListHttpOut();
		out.parseData(json);
		return out;
	}

}
