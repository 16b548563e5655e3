/*
 * Reads the single car from the response's data.car object into a new Car with a fresh CarSeries,
 * covering plate, codes, area, series, insurance expiry and violation counts.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.CarSeries;
import com.dg11185.car.net.HttpOut;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CarEditHttpOut extends HttpOut{
    //返回数据
    public Car car;

    public CarEditHttpOut(){

    }
    @Override
    public void parseData(JSONObject data) throws JSONException {
        this.car=new Car();
        // Dates are formatted as yyyy-MM-dd in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        JSONObject jsonObj=data.optJSONObject("data").optJSONObject("car");
        car.id=jsonObj.optInt("ids");
        car.license=jsonObj.optString("carNumber");
        // isNull is true for a missing key and for JSON null, so such optional fields keep the Car
        // default instead of being overwritten.
        if (!jsonObj.isNull("frameNo"))
            car.frameCode = jsonObj.optString("frameNo");
        if (!jsonObj.isNull("engineNo"))
            car.engineCode = jsonObj.optString("engineNo");
        if(!jsonObj.isNull("areaNum"))
            car.areaNum =jsonObj.optString("areaNum");
        if (!jsonObj.isNull("areaName"))
            car.areaName = jsonObj.optString("areaName");
        car.series=new CarSeries();
        car.series.brandId=jsonObj.optInt("brandId");
        if (!jsonObj.isNull("brandName"))
            car.series.brandName = jsonObj.optString("brandName");
        car.series.id=jsonObj.optInt("seriesId");
        if (!jsonObj.isNull("seriesName"))
            car.series.name = jsonObj.optString("seriesName");
        if (!jsonObj.isNull("logoUrl"))
            car.series.logo = jsonObj.optString("logoUrl");
        // insuranceTo is read as epoch milliseconds; DateFormat accepts a Number, so 86400000
        // becomes 1970-01-02 in a UTC zone.
        if (!jsonObj.isNull("insuranceTo"))
            car.insExpiry = sdf.format(jsonObj.optLong("insuranceTo"));
        // Counts fall back to 0 when absent.
        car.vrNewCount=jsonObj.optInt("newIllegalCount");
        car.vrPendingCount=jsonObj.optInt("waitDealCount");
        car.vrTotalCount=jsonObj.optInt("totalWzCount");

    }
}
