/*
 * Fills an Insurance from data.quotedCarDetail with vehicle, owner and model details, applying
 * defaults where the server omits numeric or sex fields.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class InsCarHttpOut extends HttpOut {
    //返回数据
    public Insurance insurance;
    public InsCarHttpOut(){

    }
    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject object=data.optJSONObject("data");
        // Both levels are optional; if either is missing, insurance stays null, so callers must
        // check it.
        if (object!=null){
            JSONObject jsonObject=object.optJSONObject("quotedCarDetail");
            if (jsonObject!=null){
                // A new object per parse, so an earlier result is never reused.
                insurance=new Insurance();

                // String fields default to an empty string when absent.
                insurance.license=jsonObject.optString("carNumber");
                insurance.carCity=jsonObject.optString("areaNum");
                insurance.regDate=jsonObject.optString("regDate");
                insurance.hostName=jsonObject.optString("ownerName");
                insurance.engineCode=jsonObject.optString("engineNo");
                insurance.frameCode=jsonObject.optString("frameNo");
                insurance.telephone=jsonObject.optString("telphone");
                insurance.cardType=jsonObject.optString("ownerIdentType");
                insurance.cardCode=jsonObject.optString("ownerIdentNo");

                insurance.carType=jsonObject.optString("carBrand");
                insurance.modelNo=jsonObject.optString("modelNo");
                // Defaults when absent or not numeric: fuelType 0, passengers 5, hostAge 0.
                insurance.fuelType=jsonObject.optInt("fuelType",0);
                insurance.passengers=jsonObject.optInt("limitLoadPerson",5);
                insurance.hostAge=jsonObject.optInt("ownerAge");
                // Falls back to "男" when ownerSex is missing.
                insurance.hostSex=jsonObject.optString("ownerSex","男");

            }

        }

    }
}
