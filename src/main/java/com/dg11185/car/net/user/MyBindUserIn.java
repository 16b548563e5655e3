/*
 * Request for one page of users bound to a manager, optionally filtered by keyword. The reply is
 * parsed by MyBindUserOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBindUserIn extends HttpIn<MyBindUserOut>
{
    public static final String METHOD_NAME = "yxxt/myBindUser.do";

    public MyBindUserIn(int managerId, String keyword, int curPage, int rowsPerPage)
    {
        this.setMethodName(METHOD_NAME);
        this.addData("managerId", managerId, true);    // 经理id
        // Optional parameters are left out rather than sent empty. A null or empty keyword, a page
        // below 1 and a page size of 0 or less are skipped, so (5, "", 0, 20) sends only managerId
        // and page.rowsPerPage.
        if(keyword != null && !keyword.equals("")) {
            this.addData("keyword", keyword, true);
        }
        if (curPage >= 1) {
            this.addData("page.curPage", curPage, true);  // 当前页数(从1开始)
        }
        if (rowsPerPage > 0) {
            this.addData("page.rowsPerPage", rowsPerPage, true);    // 每页显示记录数
        }
    }

    @Override
    protected MyBindUserOut parseData(JSONObject response) throws JSONException
    {
        MyBindUserOut out = new MyBindUserOut();
        out.parseData(response);
        return out;
    }
}
