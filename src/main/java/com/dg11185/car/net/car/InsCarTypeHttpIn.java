/*
 * Builds the car-model lookup request for one insurance company from the user's saved Insurance
 * data, and hands the response to InsCarTypeHttpOut.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.HttpIn;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InsCarTypeHttpIn extends HttpIn<InsCarTypeHttpOut> {

    private static final String METHOD_NAME = "insurance/getCarModels.do";
    private static final String METHOD_NAME_CICP = "insurance/getCarModel.do";
    private static final String METHOD_NAME_PICC = "insurance/picc/getCarModel.do";
    private static final String METHOD_NAME_CCIC = "insurance/ccic/getCarModel.do";

    /**
     * Every field is sent to insurance/getCarModels.do. The search text keyword goes out as
     * carBrand in place of insInfo.carType, and the two start dates go out as yyyy-MM-dd strings.
     */
    public InsCarTypeHttpIn(String insCmpName, Insurance insInfo, String keyword) {

        setMethodName(METHOD_NAME);

        // DateFormat.format accepts a Number as epoch milliseconds, which is how the stored
        // commerceTime and trafficTime are turned back into date strings below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        // 保险公司名称
        addData("insrncComp", insCmpName, true);
        // 用户所在城市代码
        addData("areaNum", insInfo.carCity, true);
        // 车牌号
        addData("carNumber", insInfo.license, true);
        // 发动机号
        addData("engineNo", insInfo.engineCode, true);
        // 车架号
        addData("frameNo", insInfo.frameCode, true);
        // 车型名
        addData("carBrand", keyword, true);
        // 注册日期
        addData("regDate", insInfo.regDate, true);
        // 燃料类型
        addData("fuelType", insInfo.fuelType, true);
        // 车主证件类型
        addData("ownerIdentType", insInfo.cardType, true);
        // 车主证件号码
        addData("ownerIdentNo", insInfo.cardCode, true);
        // 车主姓名
        addData("ownerName", insInfo.hostName, true);
        // 车主年龄
        addData("ownerAge", insInfo.hostAge, true);
        // 车主性别
        addData("ownerSex", insInfo.hostSex, true);
        // 车主电话
        addData("telphone", insInfo.telephone, true);
        // 商业险保单生效日期
        addData("insrncBgnTm", sdf.format(insInfo.commerceTime), true);
        // 交强险保单生效日期
        addData("trafficBgnTm", sdf.format(insInfo.trafficTime), true);
    }

    @Override
    protected InsCarTypeHttpOut parseData(JSONObject response) throws JSONException {
        InsCarTypeHttpOut out = new InsCarTypeHttpOut();
        // InsCarTypeHttpOut does the parsing itself; this override only creates it, feeds it the
        // response and returns it.
        out.parseData(response);
        return out;
    }
}
