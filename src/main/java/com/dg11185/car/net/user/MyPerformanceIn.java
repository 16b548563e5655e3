/*
 * Request for a manager's performance records at yxxt/myPerformance.do, paged by curPage and an
 * optional page size. The reply is parsed by MyPerformanceOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPerformanceIn extends HttpIn<MyPerformanceOut> {

    public static final String METHOD_NAME = "yxxt/myPerformance.do";

    /**
     * A rowsPerPage of 0 or less is left out, so the server's default applies.
     */
    public MyPerformanceIn(int managerId, int curPage, int rowsPerPage) {
        this.setMethodName(METHOD_NAME);
        this.addData("managerId", managerId, true); // 经理id
        // page.curPage is always sent, even when it is 0 or negative, unlike rowsPerPage.
        this.addData("page.curPage", curPage, true);  // 当前页数(从1开始)
        if (rowsPerPage > 0) {
            this.addData("page.rowsPerPage", rowsPerPage, true);    // 每页显示记录数
        }
    }

    @Override
    protected MyPerformanceOut parseData(JSONObject response) throws JSONException {
        MyPerformanceOut out = new MyPerformanceOut();
        out.parseData(response);
        return out;
    }
}
