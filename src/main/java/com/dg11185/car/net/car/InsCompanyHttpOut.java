/*
 * Builds the list of insurance companies from data.insureComps. Only entries whose state is 1 are
 * kept, and the kept ones are sorted by InsCompany's own ordering.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsCompanyHttpOut extends HttpOut {

    public List<InsCompany> companyList;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        JSONObject data = response.optJSONObject("data");

        companyList = new ArrayList<>();
        JSONArray jsonArray = data.optJSONArray("insureComps");
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject insComp = jsonArray.optJSONObject(i);
            InsCompany company = new InsCompany(true);

            // 只保留状态为 1 的保险公司
            company.state = insComp.optInt("state", 0) == 1;
            // Companies with any other state, or with no state at all, are dropped before their
            // other fields are read.
            if (company.state) {
                company.id = insComp.optInt("ids");
                company.areaNum = insComp.optString("areaNum");
                company.name = insComp.optString("names");
                company.shortName = insComp.optString("shortName");
                company.logoUrl = insComp.optString("logoUrl");
                company.order = insComp.optInt("serialNum");
                company.type = insComp.optInt("compType");
                company.payUrl = insComp.optString("ordPayUrl");
                company.quotedType = insComp.optInt("quoteWay");
                company.tag = insComp.optString("benefit");
                company.carTypeMode = insComp.optInt("modelQueryMode");

                companyList.add(company);
            }
        }
        // Sorting happens after filtering, so only state-1 companies take part; the order comes
        // from InsCompany's natural ordering.
        Collections.sort(companyList);
    }
}
