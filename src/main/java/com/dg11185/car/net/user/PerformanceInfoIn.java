/*
 * Request for the details of one performance record, sending its id and type. The type is kept so
 * the matching PerformanceInfoOut can be built.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.MyPerformance;
import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceInfoIn extends HttpIn<PerformanceInfoOut>
{
    public static final String METHOD_NAME = "yxxt/performanceInfo.do";

    /**
     * Kept so parseData can build PerformanceInfoOut with the same type that was sent as perfType.
     */
    private int perfType;

    public PerformanceInfoIn(MyPerformance myPerformance)
    {
        this.setMethodName(METHOD_NAME);
        this.addData("perfId", myPerformance.perfId, true);    // 绩效id
        this.addData("perfType", myPerformance.perfType, true); // 绩效类型
        perfType = myPerformance.perfType;
    }

    @Override
    protected PerformanceInfoOut parseData(JSONObject response) throws JSONException
    {
        PerformanceInfoOut out = new PerformanceInfoOut(perfType);
        out.parseData(response);
        return out;
    }
}
