/*
 * Request descriptor for groupon/queryGCDByUserId.do: the constructor sets the method name, and
 * parseData wraps the reply in a new TicketHttpOut that holds the ticket list.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketHttpIn extends HttpIn<TicketHttpOut>{

    public final static String METHOD_NAME = "groupon/queryGCDByUserId.do";

    public TicketHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected TicketHttpOut parseData(JSONObject json) throws JSONException {
        TicketHttpOut response = new TicketHttpOut();
        response.parseData(json);
        return response;
    }

}
