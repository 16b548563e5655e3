package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPerformanceIn extends HttpIn<MyPerformanceOut> {

    public static final String METHOD_NAME = "yxxt/myPerformance.do";

    /**
     * curPage and rowsPerPage are accepted but never sent. Only managerId reaches the server.
     */
    public MyPerformanceIn(int managerId, int curPage, int rowsPerPage) {
        this.setMethodName(METHOD_NAME);
        this.addData("managerId", managerId, true); // 经理id
    }

    @Override
    protected MyPerformanceOut parseData(JSONObject response) throws JSONException {
        // The reply is decoded into a fresh MyPerformanceOut.
        MyPerformanceOut out = new MyPerformanceOut();
        out.parseData(response);
        return out;
    }
}
