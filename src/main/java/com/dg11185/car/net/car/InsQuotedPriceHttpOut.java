/*
 * Parses quote history into Plan objects, one for each element of data.quotePlanHisList. parseName
 * turns each plan's quotePlanType into its name. A plan gets an InsPrice for each history entry
 * that has an insureComp object; entries without one are dropped. Fees, totals and coverage are
 * parsed as in the single-quote response, with two differences: orderCode comes from quoteParamId,
 * and validDate has no fallback.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsKind;
import com.dg11185.car.db.bean.InsPrice;
import com.dg11185.car.db.bean.Plan;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsQuotedPriceHttpOut <br>
 * 类描述：获取保险询价返回值 <br>
 */
public class InsQuotedPriceHttpOut extends HttpOut {

    /**
     * Replaced with a new list on each parse, in the same order as quotePlanHisList.
     */
    public List<Plan> planList;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        planList = new ArrayList<>();

        JSONArray planArray = data.optJSONArray("quotePlanHisList");
        for (int i = 0; i < planArray.length(); i++) {
            JSONObject object = planArray.optJSONObject(i);
            // A missing quotePlanType reads as 0, which parseName turns into the custom label.
            Plan plan = new Plan(parseName(object.optInt("quotePlanType", 0)));

            JSONArray quotedHisArray = object.optJSONArray("quotedHisList");
            List<InsPrice> insPriceList = new ArrayList<>();
            for (int j = 0; j < quotedHisArray.length(); j++) {
                InsPrice insPrice = new InsPrice();

                // getJSONObject throws JSONException if an entry is not an object, which ends the
                // whole parse.
                JSONObject myObject = quotedHisArray.getJSONObject(j);

                JSONObject insureCompObj = myObject.optJSONObject("insureComp");
                // Entries without insurer information are skipped entirely. A plan can therefore
                // end up with fewer prices than history entries, or with none.
                if(insureCompObj != null){
                    // 询价公司信息
                    insPrice.id = insureCompObj.optInt("ids");
                    insPrice.name = insureCompObj.optString("names");
                    insPrice.shortName = insureCompObj.optString("shortName");
                    insPrice.logo = insureCompObj.optString("logoUrl");
                    insPrice.state = insureCompObj.optInt("state",0)== 1;
                    insPrice.tag = insureCompObj.optString("benefit");
                    insPrice.quotedType = insureCompObj.optInt("quoteWay", 1);

                    // 询价基础信息
                    JSONObject quoteBaseObj = myObject.optJSONObject("quoteBase");
                    insPrice.areaNum = quoteBaseObj.optString("areaNum");
                    // In this response orderCode holds quoteParamId rather than orderNo.
                    insPrice.orderCode = quoteBaseObj.optString("quoteParamId");
                    insPrice.quoteCode = quoteBaseObj.optString("quoteOrdNo");

                    insPrice.commerceFee = (float) quoteBaseObj.optDouble("insrncRealPrm", 0);
                    insPrice.commerceOrgFee = (float) quoteBaseObj.optDouble("insrncPrm", 0);
                    insPrice.trafficFee = (float) quoteBaseObj.optDouble("traffRealPrm", 0);
                    insPrice.trafficOrgFee = (float) quoteBaseObj.optDouble("traffPrm", 0);
                    insPrice.taxFee = (float) quoteBaseObj.optDouble("taxRealPrm", 0);
                    insPrice.taxOrgFee = (float) quoteBaseObj.optDouble("taxPrm", 0);

                    insPrice.claimCount = quoteBaseObj.optInt("claimCount");
                    insPrice.insureType = quoteBaseObj.optString("insureType");
                    insPrice.priceState = quoteBaseObj.optInt("quoteState", 0)== 1;
                    // A missing expireDate gives an empty string here, not a computed date.
                    insPrice.validDate = quoteBaseObj.optString("expireDate");

                    // 折后总价格,若有此值,则使用此值
                    insPrice.price = (float) quoteBaseObj.optDouble("totalRealPrm", 0);
                    // 原始价格
                    insPrice.orgPrice = (float) quoteBaseObj.optDouble("totalPrm", 0);
                    // If either total is zero, both are rebuilt. For example, totalRealPrm 0 and
                    // totalPrm 1000 set both totals to the sums of their fee fields, and the 1000
                    // is discarded.
                    if(insPrice.price * insPrice.orgPrice == 0){
                        // 总价缺失时,按各项费用累加
                        insPrice.price = insPrice.commerceFee + insPrice.trafficFee + insPrice.taxFee;
                        insPrice.orgPrice = insPrice.commerceOrgFee + insPrice.trafficOrgFee + insPrice.taxOrgFee;
                    }

                    // 险种详细信息
                    JSONArray kindQuoteList = myObject.optJSONArray("kindQuoteList");
                    if(kindQuoteList != null){
                        insPrice.insKindList = new ArrayList<>();
                        for (int k = 0; k < kindQuoteList.length(); k++) {
                            InsKind insKind = new InsKind();
                            JSONObject kindObj = kindQuoteList.optJSONObject(k);
                            insKind.id = kindObj.optInt("kindId");
                            // Ids up to 10 get type 2 and the rest get type 3, the same rule as
                            // the single-quote parser.
                            insKind.type = insKind.id <= 10 ? 2 : 3;
                            insKind.name = kindObj.optString("kindName");
                            insKind.insPrice = kindObj.optInt("amount");
                            insKind.price = (float) kindObj.optDouble("realPrm");
                            insKind.orgPrice = (float) kindObj.optDouble("prm");
                            insKind.seatNum = kindObj.optInt("seatNum");
                            insPrice.insKindList.add(insKind);
                        }
                    }

                    insPriceList.add(insPrice);
                }
            }

            // Assigned even when empty, so every plan has a list of prices.
            plan.insPriceList = insPriceList;
            planList.add(plan);
        }
    }

    /**
     * Maps plan types 1, 2 and 3 to their display labels. Any other value, including the default
     * 0, gives the custom label.
     */
    private static String parseName(int type){
        String name;
        switch (type) {
            case 1:
                name = "经济型";
                break;
            case 2:
                name = "大众型";
                break;
            case 3:
                name = "豪华型";
                break;
            default:
                name = "自定义";
                break;
        }
        return name;
    }
}
