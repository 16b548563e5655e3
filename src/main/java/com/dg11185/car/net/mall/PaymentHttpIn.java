/*
 * Request descriptor for common/payConfirm.do: the constructor sets the method name, and parseData
 * builds a PaymentHttpOut from the reply. Unlike its sibling requests, this class keeps the name
 * constant private.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHttpIn extends HttpIn<PaymentHttpOut> {

    private final static String METHOD_NAME = "common/payConfirm.do";

    public PaymentHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected PaymentHttpOut parseData(JSONObject json) throws JSONException {
        PaymentHttpOut response = new PaymentHttpOut();
        response.parseData(json);
        return response;
    }

}
