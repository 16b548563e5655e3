/*
 * Parses a manager's performance page into a MyPerformance list, the total performance value and
 * the total row count.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.MyPerformance;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPerformanceOut extends HttpOut{
    public String status;
    private List<MyPerformance> myPerformanceList;
    public float totalPerf;  // 总绩效
    public int totalNum; // 总记录数

    public List<MyPerformance> getMyPerformanceList() {
        return myPerformanceList;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // Any JSONException is printed and swallowed. Fields after the failing step keep their
        // defaults, and items parsed before it stay in the list.
        try {
            status = response.getString("status");
            JSONObject data = response.optJSONObject("data");
            JSONArray perfList = data.optJSONArray("perfList");
            myPerformanceList = new ArrayList<>();
            // Each item uses get rather than opt, so a record lacking ids, perfType, points or
            // createTime throws and ends the loop at that record.
            for(int i=0; i<perfList.length(); ++i) {
                MyPerformance myPerformance = new MyPerformance();
                myPerformance.perfId = perfList.optJSONObject(i).getString("ids");
                myPerformance.perfType = perfList.optJSONObject(i).getInt("perfType");
                myPerformance.points = perfList.optJSONObject(i).getString("points");
                myPerformance.createTime = perfList.optJSONObject(i).getString("createTime");
                myPerformanceList.add(myPerformance);
            }
            // totalPerf is read as a double and narrowed to float; for example, 12.5 stays 12.5.
            totalPerf = (float)data.getDouble("totalPerf");
            totalNum = data.optJSONObject("pageInfo").getInt("totalRows");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
