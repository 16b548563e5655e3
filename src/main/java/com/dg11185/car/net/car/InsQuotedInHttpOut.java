/*
 * Rebuilds the inputs of an earlier quote from data.quotedHisDetail into a new Insurance. Car and
 * owner details come from quotedCar, and the plan type and start times come from quoteBase. The
 * coverage list is stored as raw JSON text. parseData must run before jsonOptString, because
 * parseData creates the formatter that jsonOptString uses.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.HttpOut;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：InsQuotedInHttpOut <br>
 * 类描述：询价历史参数 <br>
 */
public class InsQuotedInHttpOut extends HttpOut {

    public Insurance insurance;

    /**
     * Recreated on every parseData call and read only by jsonOptString.
     */
    private SimpleDateFormat sdf;

    /**
     * Turns a yyyy-MM-dd HH:mm:ss string into epoch milliseconds. If the string is null, or is
     * text that does not match, the result is the current time. That includes the empty string
     * optString returns for a missing key.
     */
    private Long jsonOptString(String key){
        Long value;
        if(key != null){
            try {
                value = sdf.parse(key).getTime();
            } catch (ParseException e){
                value = System.currentTimeMillis();
            }
        }else{
            value = System.currentTimeMillis();
        }
        return value;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject kindObj;
        JSONObject data;
        JSONObject quotedHisDetail;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        data = jsonObject.optJSONObject("data");
        quotedHisDetail = data.optJSONObject("quotedHisDetail");

        insurance = new Insurance();
        kindObj = quotedHisDetail.optJSONObject("quotedCar");
        insurance.license = kindObj.optString("carNumber");         // 车牌号码
        insurance.carCity = kindObj.optString("areaNum");           // 所在地
        insurance.regDate = kindObj.optString("regDate");           // 注册时间
        insurance.hostName = kindObj.optString("ownerName");        // 车主
        insurance.engineCode = kindObj.optString("engineNo");       // 发动机码
        insurance.frameCode = kindObj.optString("frameNo");         // 车架号
        insurance.telephone = kindObj.optString("telphone");        // 联系电话
        insurance.cardType = kindObj.optString("ownerIdentType");   // 证件类型
        insurance.cardCode = kindObj.optString("ownerIdentNo");     // 证件号
        insurance.carType = kindObj.optString("carBrand");          // 车型名称
        insurance.modelNo = kindObj.optString("modelNo");           // 车型型号
        // A missing fuelType reads as 0, and a missing limitLoadPerson reads as 5 seats.
        insurance.fuelType = kindObj.optInt("fuelType",0);          // 燃油类型
        insurance.passengers = kindObj.optInt("limitLoadPerson",5);      // 车辆座位数
        insurance.hostAge = kindObj.optInt("ownerAge");             // 车主年龄
        insurance.hostSex = kindObj.optString("ownerSex", "男");     // 车主性别,默认男
        insurance.quoteScope = kindObj.optString("quoteScope");     // 告知义务声明

        kindObj = quotedHisDetail.optJSONObject("quoteBase");
        insurance.type = kindObj.optInt("quotePlanType");               // 方案类型
        // The whole kindQuoteList array is kept as its JSON string and is not split into separate
        // kinds here.
        insurance.insKind = quotedHisDetail.optJSONArray("kindQuoteList").toString();   // 险种信息
        insurance.trafficTime = jsonOptString(kindObj.optString("trafficBgnTm"));       // 交强险起始时间
        insurance.commerceTime = jsonOptString(kindObj.optString("insrncBgnTm"));     // 商业险起始时间
    }
}
