/*
 * Turns a stored quote-history response into two objects: an Insurance holding the car and owner
 * details, and an InsPrice holding the company, fees and per-kind quotes. parseData reads
 * data.quotedHisDetail, and when that object is absent it sets nothing, so both fields stay as
 * they were. Car fields come from quotedCar, company fields from insureComp, fees from quoteBase
 * and kinds from kindQuoteList. The kinds and the model details are then packed back into JSON
 * strings on Insurance, so later readers of insKind and modelNo get JSON text rather than plain
 * values.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsKind;
import com.dg11185.car.db.bean.InsPrice;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.HttpOut;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsCarPriceHttpOut extends HttpOut {

    /**
     * Both fields are filled only when parseData finds quotedHisDetail, and each such call
     * replaces them with new objects.
     */
    public Insurance insurance;
    public InsPrice insPrice;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // Both cover start dates use the yyyy-MM-dd pattern and are stored as epoch milliseconds
        // from Date.getTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        JSONObject data = response.optJSONObject("data");

        JSONObject quotedHisDetail = data.optJSONObject("quotedHisDetail");
        if (quotedHisDetail != null) {
            insurance = new Insurance();

            JSONObject quoteCar = quotedHisDetail.optJSONObject("quotedCar");
            // 车信息
            insurance.carCity = quoteCar.optString("areaNum");
            // Flags arrive as 0/1 integers; only 1 counts as true, and a missing flag is read as
            // 0.
            insurance.newCar = quoteCar.optInt("isNewCar", 0) == 1;
            insurance.license = quoteCar.optString("carNumber");
            insurance.engineCode = quoteCar.optString("engineNo");
            insurance.frameCode = quoteCar.optString("frameNo");
            insurance.carType = quoteCar.optString("carBrand");
            insurance.modelNo = quoteCar.optString("modelNo");
            insurance.regDate = quoteCar.optString("regDate");
            insurance.fuelType = quoteCar.optInt("fuelType", 0);
            // The seat count defaults to 5 when limitLoadPerson is absent.
            insurance.passengers = quoteCar.optInt("limitLoadPerson", 5);
            insurance.hostName = quoteCar.optString("ownerName");
            insurance.telephone = quoteCar.optString("telphone");
            insurance.hostSex = quoteCar.optString("ownerSex");
            insurance.hostAge = quoteCar.optInt("ownerAge");
            insurance.cardType = quoteCar.optString("ownerIdentType");
            insurance.cardCode = quoteCar.optString("ownerIdentNo");
            insurance.quoteScope = quoteCar.optString("quoteScope");
            insurance.transferCar = quoteCar.optInt("chgOwnerFlag", 0) == 1;
            insurance.transferDate = quoteCar.optString("chgOwnerDate");
            String dateTemp = quoteCar.optString("insrncBgnTm");
            try {
                // 商业险生效时间
                insurance.commerceTime = sdf.parse(dateTemp).getTime();
            } catch (ParseException e) {
                // A start date that fails to parse is only logged, so commerceTime keeps the value
                // the new Insurance began with and parsing continues.
                e.printStackTrace();
            }
            dateTemp = quoteCar.optString("trafficBgnTm");
            try {
                // 交强险生效时间
                insurance.trafficTime = sdf.parse(dateTemp).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            insPrice = new InsPrice();

            // 保险公司信息
            JSONObject insureComp = quotedHisDetail.optJSONObject("insureComp");
            if (insureComp != null) {
                insPrice.id = insureComp.optInt("ids");
                insPrice.name = insureComp.optString("names");
                insPrice.shortName = insureComp.optString("shortName");
                insPrice.logo = insureComp.optString("logoUrl");
                // failed 0   success 1。每个险种报价“成功”，返回1。否则返回0
                insPrice.state = insureComp.optInt("state", 0) == 1;
                insPrice.tag = insureComp.optString("benefit");
                // 报价渠道方式。0：我们公司 1：支付链接
                insPrice.quotedType = insureComp.optInt("quoteWay", 1);
            }

            // 车报价单信息
            JSONObject quoteInfo = quotedHisDetail.optJSONObject("quoteBase");
            insPrice.areaNum = quoteInfo.optString("areaNum");
            insPrice.orderCode = quoteInfo.optString("orderNo");
            insPrice.quoteCode = quoteInfo.optString("quoteOrdNo");
            // 商业险费用
            insPrice.commerceFee = (float) quoteInfo.optDouble("insrncRealPrm", 0);
            // A missing fee counts as 0, so the summed totals below stay numbers.
            insPrice.commerceOrgFee = (float) quoteInfo.optDouble("insrncPrm", 0);
            // 交强险费用
            insPrice.trafficFee = (float) quoteInfo.optDouble("traffRealPrm", 0);
            insPrice.trafficOrgFee = (float) quoteInfo.optDouble("traffPrm", 0);
            // 车船税费用
            insPrice.taxFee = (float) quoteInfo.optDouble("taxRealPrm", 0);
            insPrice.taxOrgFee = (float) quoteInfo.optDouble("taxPrm", 0);
            // 报价总费用
            insPrice.price = (float) quoteInfo.optDouble("totalRealPrm");
            // Both response totals read here are replaced further down by sums of the three fees.
            insPrice.orgPrice = (float) quoteInfo.optDouble("totalPrm");
            // 出险次数
            insPrice.claimCount = quoteInfo.optInt("claimCount");
            // 险种编码
            insPrice.insureType = quoteInfo.optString("insureType");
            // 有效期
            insPrice.validDate = quoteInfo.optString("expireDate");
            // 报价状态
            insPrice.priceState = quoteInfo.optInt("quoteState", 0) == 1;
            // 报价方案类型,0建议方案，1自定义方案
            insurance.type = quoteInfo.optInt("quotePlanType", 0);

            // 新车价格
            int newPrice = 0;

            // 总费用按各项实际费用重新计算
            insPrice.price = insPrice.commerceFee + insPrice.trafficFee + insPrice.taxFee;
            // Together with the line above, this sums the three original fees, e.g. 1000 + 665 +
            // 300 gives an orgPrice of 1965.
            insPrice.orgPrice = insPrice.commerceOrgFee + insPrice.trafficOrgFee + insPrice.taxOrgFee;
            // 险种报价信息
            JSONArray kindQuoteList = quotedHisDetail.optJSONArray("kindQuoteList");
            // This array is built even when kindQuoteList is absent, so insurance.insKind then
            // becomes the string "[]". Each entry keeps only kindId, insrncAmt and seatNum.
            JSONArray jsonInsKind = new JSONArray();
            if (kindQuoteList != null) {
                // insKindList is created only when the array exists; otherwise it is left
                // untouched.
                insPrice.insKindList = new ArrayList<>();
                for (int i = 0; i < kindQuoteList.length(); i++) {
                    InsKind insKind = new InsKind();
                    JSONObject kindQuote = kindQuoteList.optJSONObject(i);

                    JSONObject topJson = new JSONObject();

                    insKind.id = kindQuote.optInt("kindId");
                    // Kinds with an id up to 10 get type 2 and all others get type 3, e.g. kindId
                    // 1 gives 2 and kindId 12 gives 3.
                    insKind.type = insKind.id <= 10 ? 2 : 3;
                    insKind.name = kindQuote.optString("kindName");
                    insKind.insPrice = kindQuote.optInt("amount");
                    insKind.price = (float) kindQuote.optDouble("realPrm");
                    insKind.orgPrice = (float) kindQuote.optDouble("prm");
                    insKind.seatNum = kindQuote.optInt("seatNum");

                    // The sum insured of kind 1 becomes the fallback new-car price, used when
                    // quotedCar has no modelDesc. If kind 1 appears twice, the later amount wins.
                    if (insKind.id == 1) {
                        newPrice = insKind.insPrice;
                    }
                    insPrice.insKindList.add(insKind);

                    topJson.put("kindId", insKind.id);
                    topJson.put("insrncAmt", insKind.insPrice);
                    topJson.put("seatNum", insKind.seatNum);

                    // Writing at index i keeps each entry at the same position it had in
                    // kindQuoteList.
                    jsonInsKind.put(i, topJson);
                }
            }

            insurance.insKind = jsonInsKind.toString();

            // 车型信息以 JSON 形式存入 modelNo
            JSONObject topJson = new JSONObject();
            JSONArray modelsJson = new JSONArray();
            // The plain model number is read here before the final step overwrites
            // insurance.modelNo with the JSON wrapper, so these two steps must stay in this order.
            topJson.put("modelNo", insurance.modelNo);
            // The null check and the read both use "modelDesc" in quotedCar.
            if (!quoteCar.isNull("modelDesc")) {
                // modelDesc holds a JSON object as text. Text that is not a JSON object throws a
                // JSONException out of parseData, and newCarPrice is then taken from inside that
                // object.
                JSONObject jsonTemp = new JSONObject(quotedHisDetail.optJSONObject("quotedCar").optString("modelDesc"));
                topJson.put("newCarPrice", jsonTemp.optString("newCarPrice"));
                topJson.put("modelDetail", jsonTemp);
            } else {
                // Without modelDesc, the kind-1 amount is used instead, e.g. an amount of 150000
                // becomes "150000". With no kind 1 in the list it is "0".
                topJson.put("newCarPrice", String.valueOf(newPrice));
            }
            // isNull is true both when insureComp is missing and when it is JSON null, so
            // shortName is added only when a real company object is present.
            if (!quotedHisDetail.isNull("insureComp")) {
                topJson.put("shortName", quotedHisDetail.optJSONObject("insureComp").optString("shortName"));
            }
            modelsJson.put(0, topJson);

            // modelNo ends up as {"models":[{modelNo, newCarPrice, modelDetail when present,
            // shortName when present}],"modelName":carBrand}, a list with one element built from
            // the fields above.
            insurance.modelNo = new JSONObject().put("models", modelsJson).put("modelName", insurance.carType).toString();
        }
    }
}
