/*
 * Request descriptor for groupon/couponDetail.do: the constructor registers the method name, and
 * parseData delegates to a new TicketDetailHttpOut, which builds one Ticket.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailHttpIn extends HttpIn<TicketDetailHttpOut> {

    public final static String METHOD_NAME = "groupon/couponDetail.do";

    public TicketDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected TicketDetailHttpOut parseData(JSONObject json) throws JSONException {
        TicketDetailHttpOut response = new TicketDetailHttpOut();
        response.parseData(json);
        return response;
    }

}
