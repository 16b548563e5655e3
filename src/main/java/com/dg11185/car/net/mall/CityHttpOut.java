/*
 * Parses an area-list reply into City beans plus a data version number. The cityType given by
 * CityHttpIn selects both the array key ("insrcAreas" for 1, "areas" otherwise) and which CityData
 * version serves as the fallback. Each parsed City is stamped with that same type.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.City;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityHttpOut extends HttpOut {

    /**
     * Holds the parsed cities; empty rather than null when the reply has no matching array.
     */
    public List<City> cityList;
    private int cityType;
    /**
     * Version of the area data reported by the server, or the locally stored version when the
     * reply omits it.
     */
    public int versionCode;

    /**
     * Package-private, so instances are created by CityHttpIn within this package.
     */
    CityHttpOut(int type) {
        this.cityType = type;
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject obj = data.optJSONObject("data");
        cityList = new ArrayList<>();
        JSONArray jArray;

        if (cityType == 1) {
            jArray = obj.optJSONArray("insrcAreas");
            // Falls back to the current insurance-area version from the CityData singleton, so a
            // reply without "areaCurVersionCode" leaves the version unchanged.
            versionCode = obj.optInt("areaCurVersionCode", CityData.getInstance().insCityDataVersion);
        } else {
            jArray = obj.optJSONArray("areas");
            versionCode = obj.optInt("areaCurVersionCode", CityData.getInstance().cityDataVersion);
        }

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.optJSONObject(i);
                City city = new City();
                city.id = jObj.optInt("ids");
                city.name = jObj.optString("names");
                city.code = jObj.optString("postNum");
                city.area = jObj.optString("areaNum");
                // optDouble returns NaN when "lat" or "lng" is missing, so such a city has no
                // usable coordinates.
                city.lat = jObj.optDouble("lat");
                city.lng = jObj.optDouble("lng");
                city.pid = jObj.optInt("parentId");
                city.license = jObj.optString("abbr");
                // Only a state of exactly 1 enables the city; a missing state defaults to 0 and
                // gives false.
                city.enable = jObj.optInt("state", 0) == 1;
                city.type = cityType;
                city.unityId = jObj.optInt("adminCode");

                cityList.add(city);
            }
        }

    }

}
