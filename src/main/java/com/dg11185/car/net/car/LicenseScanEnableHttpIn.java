/*
 * Request for car/imgIdentRecordState.do, which reports whether image recognition is available.
 * The constructor sets the method name, and parseData hands the response to a new
 * LicenseScanEnableHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称:LicenseScanEnableHttpIn
 * 类描述:是否打开图片识别功能参数
 */
public class LicenseScanEnableHttpIn extends HttpIn<LicenseScanEnableHttpOut> {

    public static final String METHOD_NAME = "car/imgIdentRecordState.do";

    public LicenseScanEnableHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected LicenseScanEnableHttpOut parseData(JSONObject jsonObject) throws JSONException {
        LicenseScanEnableHttpOut out = new LicenseScanEnableHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
