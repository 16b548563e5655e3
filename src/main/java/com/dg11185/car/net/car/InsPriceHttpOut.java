/*
 * Parses a quote response into one InsPrice from three parts of data. Insurer settings come from
 * insureComp, fees and status from quoteBase, and per-coverage prices from kindQuoteList. When
 * data is missing, insPrice stays null. If either total is zero, both totals are rebuilt by adding
 * up the three fee pairs.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsKind;
import com.dg11185.car.db.bean.InsPrice;
import com.dg11185.car.net.HttpOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsPriceHttpOut <br>
 * 类描述：询价接口返回值 <br>
 */
public class InsPriceHttpOut extends HttpOut {

    public InsPrice insPrice;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");

        // Date-only pattern, used only to build the fallback expiry string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if(data != null){
            insPrice = new InsPrice();
            // 保险公司配置
            JSONObject insureComp = data.optJSONObject("insureComp");
            insPrice.id = insureComp.optInt("ids");
            insPrice.name = insureComp.optString("names");
            insPrice.shortName = insureComp.optString("shortName");
            insPrice.logo = insureComp.optString("logoUrl");
            // quoteWay defaults to 1. state is true only when the value is 1, and a missing key
            // counts as 0.
            insPrice.quotedType = insureComp.optInt("quoteWay", 1);
            insPrice.tag = insureComp.optString("benefit");
            insPrice.state = insureComp.optInt("state", 0) == 1;

            // 询价基础信息
            JSONObject quotedBase = data.optJSONObject("quoteBase");
            insPrice.areaNum = quotedBase.optString("areaNum");
            insPrice.orderCode = quotedBase.optString("orderNo");
            insPrice.quoteCode = quotedBase.optString("quoteOrdNo");
            insPrice.commerceFee = (float) quotedBase.optDouble("insrncRealPrm", 0);
            insPrice.commerceOrgFee = (float) quotedBase.optDouble("insrncPrm", 0);
            insPrice.trafficFee = (float) quotedBase.optDouble("traffRealPrm", 0);
            insPrice.trafficOrgFee = (float) quotedBase.optDouble("traffPrm", 0);
            insPrice.taxFee = (float) quotedBase.optDouble("taxRealPrm", 0);
            insPrice.taxOrgFee = (float) quotedBase.optDouble("taxPrm", 0);
            // 折后总价格,若有此值,则使用此值
            insPrice.price = (float) quotedBase.optDouble("totalRealPrm");
            // 原始价格
            insPrice.orgPrice = (float) quotedBase.optDouble("totalPrm");
            insPrice.claimCount = quotedBase.optInt("claimCount");
            insPrice.insureType = quotedBase.optString("insureType");
            // 默认有效期为两天后
            insPrice.validDate = quotedBase.optString("expireDate", dateFormat.format(System.currentTimeMillis() + 172800000L));
            insPrice.priceState = quotedBase.optInt("quoteState", 0) == 1;
            // These reads, with a default of 0, replace the values read above. A missing total
            // therefore becomes 0 rather than NaN, which lets the fallback below take effect.
            insPrice.price = (float) quotedBase.optDouble("totalRealPrm", 0);
            insPrice.orgPrice = (float) quotedBase.optDouble("totalPrm", 0);
            // The product is zero when either total is zero. Example: totalRealPrm 900 with
            // totalPrm missing gives 900 × 0 = 0. Both totals are then rebuilt, so fees of 600 +
            // 250 + 50 make price 900, and orgPrice becomes the sum of the original fees. The
            // total that was present is replaced as well.
            if(insPrice.price * insPrice.orgPrice == 0){
                // 总价缺失时,按各项费用累加
                insPrice.price = insPrice.commerceFee + insPrice.trafficFee + insPrice.taxFee;
                insPrice.orgPrice = insPrice.commerceOrgFee + insPrice.trafficOrgFee + insPrice.taxOrgFee;
            }

            // 险种价格列表
            JSONArray kindQuoteList = data.optJSONArray("kindQuoteList");
            if(kindQuoteList != null){
                // The list is created only when kindQuoteList exists; otherwise insKindList is not
                // assigned.
                insPrice.insKindList = new ArrayList<>();
                for (int i = 0; i < kindQuoteList.length(); i++) {
                    InsKind insKind = new InsKind();
                    JSONObject object = kindQuoteList.optJSONObject(i);
                    insKind.id = object.optInt("kindId");
                    // Kind ids up to 10 get type 2 and all others get type 3. For example, id 10
                    // gives 2 and id 11 gives 3.
                    insKind.type = insKind.id <= 10 ? 2 : 3;
                    insKind.name = object.optString("kindName");
                    // amount is read as an int. realPrm and prm are read without defaults, so if
                    // either is missing it becomes NaN.
                    insKind.insPrice = object.optInt("amount");
                    insKind.price = (float) object.optDouble("realPrm");
                    insKind.orgPrice = (float) object.optDouble("prm");
                    insKind.seatNum = object.optInt("seatNum");
                    insPrice.insKindList.add(insKind);
                }
            }
        }
    }

}
