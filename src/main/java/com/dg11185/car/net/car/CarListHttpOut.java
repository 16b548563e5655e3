/*
 * Builds carList from a car-list response, one Car with its own CarSeries per array element, in
 * array order. The field mapping matches the save-car parser, plus bigImgUrl as the series display
 * image.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.CarSeries;
import com.dg11185.car.net.HttpOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarListHttpOut extends HttpOut {
    //返回数据
    public List<Car> carList;
    public CarListHttpOut(){

    }
    @Override
    public void parseData(JSONObject data) throws JSONException {
        // "data" is required, but a missing carList array just leaves carList empty.
        JSONArray jsonArray=data.optJSONObject("data").optJSONArray("carList");
        // One formatter serves the whole loop; dates come out as yyyy-MM-dd in the default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Created before the null check so carList is never null after parsing.
        carList = new ArrayList<Car>();
        if (jsonArray != null) {
            JSONObject jsonObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is expected to be an object; optJSONObject returns null otherwise.
                jsonObj = jsonArray.optJSONObject(i);
                Car item = new Car();
                item.id = jsonObj.optInt("ids");
                item.license = jsonObj.optString("carNumber");
                // Guarded fields are skipped when the key is missing or JSON null, leaving the Car
                // defaults in place.
                if (!jsonObj.isNull("frameNo"))
                    item.frameCode = jsonObj.optString("frameNo");
                if (!jsonObj.isNull("engineNo"))
                    item.engineCode = jsonObj.optString("engineNo");
                if (!jsonObj.isNull("areaNum"))
                    item.areaNum = jsonObj.optString("areaNum");
                if (!jsonObj.isNull("areaName"))
                    item.areaName = jsonObj.optString("areaName");
                item.series = new CarSeries();
                item.series.brandId = jsonObj.optInt("brandId");
                if (!jsonObj.isNull("brandName"))
                    item.series.brandName = jsonObj.optString("brandName");
                item.series.id = jsonObj.optInt("seriesId");
                if (!jsonObj.isNull("seriesName"))
                    item.series.name = jsonObj.optString("seriesName");
                if (!jsonObj.isNull("logoUrl"))
                    item.series.logo = jsonObj.optString("logoUrl");
                if (!jsonObj.isNull("bigImgUrl"))
                    item.series.displayUrl = jsonObj.optString("bigImgUrl");
                // Epoch milliseconds, so 0 becomes 1970-01-01 when the zone is UTC.
                if (!jsonObj.isNull("insuranceTo"))
                    item.insExpiry = sdf.format(jsonObj.optLong("insuranceTo"));
                // Missing counts read as 0.
                item.vrNewCount = jsonObj.optInt("newIllegalCount");
                item.vrPendingCount = jsonObj.optInt("waitDealCount");
                item.vrTotalCount = jsonObj.optInt("totalWzCount");

                carList.add(item);
            }
        }

    }
}
