/*
 * Builds the recordType/list.do request, which takes no parameters, and parses the reply into
 * RecordTypeListHttpOut's list of record types.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录类型列表
 */
public class RecordTypeListHttpIn extends HttpIn<RecordTypeListHttpOut> {

    public static final String METHOD_NAME = "recordType/list.do";

    /**
     * Adds no data; it sets only the method name.
     */
    public RecordTypeListHttpIn(){
        setMethodName(METHOD_NAME);
    }

    @Override
    protected RecordTypeListHttpOut parseData(JSONObject jsonObject) throws JSONException {
        RecordTypeListHttpOut out = new RecordTypeListHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
