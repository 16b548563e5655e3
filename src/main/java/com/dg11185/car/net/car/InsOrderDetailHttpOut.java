/*
 * Turns an order-detail response into one InsOrder with its people, car, company, quote, insured
 * kinds and delivery record. parseData first sets the shared date format, then reads data.insOrder
 * for order fields, dates, fees and three of the people. It reads data.insCar for the owner and
 * car, data.insComp for the company, data.insKindList for the kinds and data.orderPost for
 * delivery. Dates pass through parseTime, which relies on the format set at the start of
 * parseData. The four people sit in a fixed array, and the insured and the owner may be the very
 * same object as the applicant.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsCar;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.db.bean.InsExpress;
import com.dg11185.car.db.bean.InsKind;
import com.dg11185.car.db.bean.InsOrder;
import com.dg11185.car.db.bean.InsQuote;
import com.dg11185.car.db.bean.InsUser;
import com.dg11185.car.net.HttpOut;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsOrderDetailHttpOut extends HttpOut {

    /**
     * Replaced with a new InsOrder on each parseData call.
     */
    public InsOrder order;

    /**
     * Set at the start of parseData and read by parseTime, so parseTime must not run before
     * parseData has set it.
     */
    private SimpleDateFormat sdf;

    // 解析日期字符串，失败时返回当前时间
    private Long parseTime(String str) {

        // The result is never null: a null string and an unparseable string both give the current
        // time. optString yields an empty string for a missing key, which also fails to parse, so
        // a missing date shows as now instead of failing.
        Long temp = null;

        if (str != null) {
            try {
                temp = sdf.parse(str).getTime();
            } catch (ParseException e) {
                temp = System.currentTimeMillis();
            }
        } else {
            temp = System.currentTimeMillis();
        }

        return temp;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        // Created on each call, before any of the parseTime calls below use it.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        JSONObject data = response.optJSONObject("data");

        // 保险订单信息
        JSONObject orderInfo = data.optJSONObject("insOrder");

        order = new InsOrder();
        order.id = orderInfo.optInt("ids");
        order.orderId = orderInfo.optInt("orderId");
        order.type = orderInfo.optInt("insrncOrdType");
        order.orderNo = orderInfo.optString("orderNo");
        order.insOrderNo = orderInfo.optString("insrncOrdNo");
        order.trafficDocNo = orderInfo.optString("trafficDocNo");
        order.commerceDocNo = orderInfo.optString("busDocNo");
        order.trafficOrderNo = orderInfo.optString("trafficOrdNo");
        order.commerceOrderNo = orderInfo.optString("busOrdNo");
        order.posPayNo = orderInfo.optString("swipeCardNo");
        order.trafficValidTime = parseTime(orderInfo.optString("trafficBgnTm"));
        order.commerceValidTime = parseTime(orderInfo.optString("insrncBgnTm"));
        order.trafficInvalidTime = parseTime(orderInfo.optString("trafficEndTm"));
        order.commerceInvalidTime = parseTime(orderInfo.optString("insrncEndTm"));
        order.areaNum = orderInfo.optString("areaNum");
        // orderTime, dealTime and sureTime are read as raw longs rather than through parseTime, so
        // a missing one becomes 0.
        order.time = orderInfo.optLong("orderTime");
        order.state = orderInfo.optInt("orderState");
        order.reviewTime = orderInfo.optLong("dealTime");
        order.confirmTime = orderInfo.optLong("sureTime");
        // State 6 takes its reason from dealFailReason and every other state takes it from
        // sureFailReason, e.g. a state-6 order shows the dealFailReason text.
        order.failureReason = order.state == 6 ? orderInfo.optString("dealFailReason") : orderInfo.optString("sureFailReason");
        order.quoteType = orderInfo.optInt("quotePlanType");
        order.quoteScope = orderInfo.optString("quoteScope");

        // 保单用户列表
        order.insUsers = new InsUser[4];

        // 收件人
        order.insUsers[0] = new InsUser();
        // Index 0 is the receiver, 1 the applicant, 2 the insured and 3 the car owner. Later code
        // depends on these positions, as insCar.carHost below does with index 3.
        order.insUsers[0].name = orderInfo.optString("receiveName");
        order.insUsers[0].tel = orderInfo.optString("receiveTel");
        order.insUsers[0].email = orderInfo.optString("receiveEmail");
        order.insUsers[0].province = orderInfo.optString("receiveAddrProvCode");
        order.insUsers[0].city = orderInfo.optString("receiveAddrCityCode");
        order.insUsers[0].county = orderInfo.optString("receiveAddrDistrictCode");
        order.insUsers[0].address = orderInfo.optString("receiveAddr");

        // 投保人
        order.insUsers[1] = new InsUser();
        order.insUsers[1].name = orderInfo.optString("appName");
        order.insUsers[1].tel = orderInfo.optString("appTel");
        order.insUsers[1].sex = orderInfo.optString("appSex");
        order.insUsers[1].email = orderInfo.optString("appEmail");
        order.insUsers[1].address = orderInfo.optString("appAddr");
        order.insUsers[1].cardType = orderInfo.optString("appIdentType");
        order.insUsers[1].cardCode = orderInfo.optString("appIdentNo");

        // 被保险人，证件号与投保人相同时共用同一对象
        String cardCode = orderInfo.optString("insrntIndentNo");
        // optString returns a string rather than null, so equals compares two strings. On a match
        // the insured is the same object as the applicant, so changing one changes the other.
        if (order.insUsers[1].cardCode.equals(cardCode)) {
            order.insUsers[2] = order.insUsers[1];
        } else {
            order.insUsers[2] = new InsUser();
            order.insUsers[2].name = orderInfo.optString("insrntName");
            order.insUsers[2].tel = orderInfo.optString("insrntTel");
            order.insUsers[2].sex = orderInfo.optString("insrntSex");
            order.insUsers[2].email = orderInfo.optString("insrntEmail");
            order.insUsers[2].address = orderInfo.optString("insrntAddr");
            order.insUsers[2].cardType = orderInfo.optString("insrntIdentType");
            order.insUsers[2].cardCode = orderInfo.optString("insrntIndentNo");
        }

        // 车主，证件号与投保人相同时共用同一对象
        JSONObject carInfo = data.optJSONObject("insCar");
        // The owner's ID is compared with the applicant's. On a match the owner takes no fields
        // from insCar, so its name and phone are the applicant's.
        if (order.insUsers[1].cardCode.equals(carInfo.optString("ownerIndentNo"))) {
            order.insUsers[3] = order.insUsers[1];
        } else {
            order.insUsers[3] = new InsUser();
            order.insUsers[3].name = carInfo.optString("ownerName");
            order.insUsers[3].tel = carInfo.optString("ownerTelphone");
            order.insUsers[3].cardType = carInfo.optString("ownerIndentType");
            order.insUsers[3].cardCode = carInfo.optString("ownerIndentNo");
            order.insUsers[3].sex = carInfo.optString("ownerSex");
        }

        // 车信息
        order.insCar = new InsCar();
        // The licence comes from insOrder, while the other car fields come from insCar.
        order.insCar.license = orderInfo.optString("carNumber");
        // carHost refers to index 3, which may be the applicant object itself.
        order.insCar.carHost = order.insUsers[3];
        order.insCar.engineCode = carInfo.optString("engineNo");
        order.insCar.frameCode = carInfo.optString("frameNo");
        order.insCar.regDate = carInfo.optString("regDate");
        order.insCar.carType = carInfo.optString("vehicleCode");

        // 保险公司信息
        JSONObject insComInfo = data.optJSONObject("insComp");
        // The company is always created, so order.insCompany is never null; its fields keep their
        // defaults when insComp is absent.
        order.insCompany = new InsCompany();
        if (insComInfo != null) {
            order.insCompany.id = insComInfo.optInt("ids");
            order.insCompany.name = insComInfo.optString("names");
            order.insCompany.shortName = insComInfo.optString("shortName");
            order.insCompany.logoUrl = insComInfo.optString("logoUrl");
            // orderCode is taken from insOrder, not from insComp.
            order.insCompany.orderCode = orderInfo.optString("insrncOrdNo");

            // failed 0   success 1。每个险种报价“成功”，返回1。否则返回0
            order.insCompany.state = insComInfo.optInt("state", 0) == 1;
            order.insCompany.tag = insComInfo.optString("benefit");
            // 报价渠道方式。0：我们公司 1：支付链接
            order.insCompany.quotedType = insComInfo.optInt("quoteWay", 1);
        }

        // 报价
        order.insQuote = new InsQuote();
        // These quote fields are read from the same insOrder object as the order itself.
        order.insQuote.areaNum = orderInfo.optString("areaNum");
        order.insQuote.orderCode = orderInfo.optString("orderNo");
        order.insQuote.quoteCode = orderInfo.optString("quoteOrdNo");
        // 商业险费用
        order.insQuote.commerceFee = (float) orderInfo.optDouble("insrncRealPrm", 0);
        // 商业险原始报价
        order.insQuote.commerceOrgFee = (float) orderInfo.optDouble("insrncPrm", 0);
        // 交强险费用
        order.insQuote.trafficFee = (float) orderInfo.optDouble("traffRealPrm", 0);
        // 交强险原始报价
        order.insQuote.trafficOrgFee = (float) orderInfo.optDouble("traffPrm", 0);
        // 车船税费用
        order.insQuote.taxFee = (float) orderInfo.optDouble("taxRealPrm", 0);
        // 车船税原始报价
        order.insQuote.taxOrgFee = (float) orderInfo.optDouble("taxPrm", 0);
        // 出险次数
        order.insQuote.claimCount = orderInfo.optInt("claimCount");
        // 险种编码
        order.insQuote.insureType = orderInfo.optString("insureType");

        // 总费用
        order.insQuote.price = order.insQuote.commerceFee + order.insQuote.trafficFee + order.insQuote.taxFee;
        // Totals are summed from the parts here; the response's own totals are not read. A missing
        // part counts as 0.
        order.insQuote.orgPrice = order.insQuote.commerceOrgFee + order.insQuote.trafficOrgFee + order.insQuote.taxOrgFee;

        // Kinds are typed as in the quote parser: an id up to 10 gives type 2 and a higher id
        // gives 3, e.g. kindId 3 gives 2. insKindList stays unset when the array is absent.
        JSONArray jsonArray = data.optJSONArray("insKindList");
        if (jsonArray != null) {
            order.insQuote.insKindList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                InsKind insKind = new InsKind();
                JSONObject object = jsonArray.optJSONObject(i);

                insKind.id = object.optInt("kindId");
                insKind.type = insKind.id <= 10 ? 2 : 3;
                insKind.name = object.optString("kindName");
                // 赔偿金额
                insKind.insPrice = object.optInt("amount");
                // 最终费用
                insKind.price = (float) object.optDouble("realPrm");
                // 原始费用
                insKind.orgPrice = (float) object.optDouble("prm");
                insKind.seatNum = object.optInt("seatNum");

                order.insQuote.insKindList.add(insKind);
            }
        }

        // 保单快递信息
        order.insExpress = new InsExpress();
        JSONObject insExpInfo = data.optJSONObject("orderPost");
        // Delivery fields come from data.orderPost, and a missing state is read as 0.
        order.insExpress.state = insExpInfo.optInt("state");
        order.insExpress.company = insExpInfo.optString("company");
        order.insExpress.orderNo = insExpInfo.optString("emsNo");
    }
}
