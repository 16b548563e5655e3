/*
 * Requests a QR code from "common/getQRCode.do" and always sends projName set to "traffic". The
 * reply is parsed by EncodeHttpOut into a single URL string.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取二维码
 *
 */
public class EncodeHttpIn extends HttpIn<EncodeHttpOut> {

    public static final String METHOD_NAME = "common/getQRCode.do";

    public EncodeHttpIn() {
        setMethodName(METHOD_NAME);
        // Added in the constructor, so every request built from this class carries this parameter.
        addData("projName", "traffic", true);
    }

    @Override
    protected EncodeHttpOut parseData(JSONObject data) throws JSONException {
        EncodeHttpOut out = new EncodeHttpOut();
        out.parseData(data);
        return out;
    }

}
