/*
 * Sets the endpoint path wiki/getCategoryList.do and returns a WikiCategoryHttpOut built from the
 * reply.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class WikiCategoryHttpIn extends HttpIn<WikiCategoryHttpOut> {

	private static final String METHOD_NAME = "wiki/getCategoryList.do";

	public WikiCategoryHttpIn() {
		setMethodName(METHOD_NAME);
	}

	@Override
	protected WikiCategoryHttpOut parseData(JSONObject json) throws JSONException {
		WikiCategoryHttpOut out = new WikiCategoryHttpOut();
		out.parseData(json);
		return out;
	}

}
