/*
 * Turns the order-list response into InsOrderTiny entries, one for each element of data.insOrds,
 * in array order. parseData copies the plain fields directly and passes the four start and end
 * times through parseDate. All of those times are parsed by one formatter that parseData creates
 * on each call. Every call replaces the list with a new one, which may be empty.
 */
package com.dg11185.car.net.car;

import com.dg11185.car.db.bean.InsOrderTiny;
import com.dg11185.car.net.HttpOut;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsOrderTinyListHttpOut extends HttpOut {
    /**
     * Filled by parseData, and empty when insOrds is missing or has no elements.
     */
    public List<InsOrderTiny> list;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // getJSONObject throws JSONException when data is absent, so the caller gets an exception
        // instead of an empty list.
        JSONObject data = jsonObject.getJSONObject("data");

        // Expects year-month-day hour:minute:second text. The formatter is local to this call and
        // shared by every entry.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        list = new ArrayList<>();

        JSONArray array = data.optJSONArray("insOrds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);

                InsOrderTiny insOrderTiny = new InsOrderTiny();

                insOrderTiny.id = object.optInt("insOrdId");
                insOrderTiny.userId = object.optInt("userId");
                insOrderTiny.compId = object.optInt("insCompId");
                insOrderTiny.compName = object.optString("compName");
                insOrderTiny.compShortName = object.optString("compShortName");
                insOrderTiny.compLogo = object.optString("compLogUrl");
                insOrderTiny.compTel = object.optString("compClaimPhone");
                // optDouble without a default yields NaN when totalRealPrm is missing, and the
                // float cast keeps the NaN.
                insOrderTiny.totalPrice = (float) object.optDouble("totalRealPrm");

                insOrderTiny.carLicense = object.optString("carNumber");
                insOrderTiny.quoteScope = object.optString("quoteScope");
                // orderFrom defaults to 2, so an entry without the key is not treated as local.
                // Only the value 1 sets the flag, and only then are quoteCode and orderCode read;
                // otherwise those two fields are left untouched.
                insOrderTiny.isLocalPlatform = object.optInt("orderFrom", 2) == 1;
                if(insOrderTiny.isLocalPlatform){
                    insOrderTiny.quoteCode = object.optString("quoteOrdNo");
                    insOrderTiny.orderCode = object.optString("orderNo");
                }
                insOrderTiny.trafficOrderNo = object.optString("trafficOrdNo");
                insOrderTiny.commerceOrderNo = object.optString("busOrdNo");
                insOrderTiny.commerceRemainDays = object.optInt("insrncExpDays");
                insOrderTiny.trafficRemainDays = object.optInt("trafficExpDays");

                insOrderTiny.trafficInvalidTime = parseDate(object.optString("trafficEndTm"), dateFormat);
                insOrderTiny.commerceInvalidTime = parseDate(object.optString("insrncEndTm"), dateFormat);
                insOrderTiny.trafficValidTime = parseDate(object.optString("trafficBgnTm"), dateFormat);
                insOrderTiny.commerceValidTime = parseDate(object.optString("insrncBgnTm"), dateFormat);

                list.add(insOrderTiny);
            }
        }
    }

    /**
     * Converts a formatted time to epoch milliseconds. An empty string, which optString returns
     * for a missing key, throws ParseException, as does any text that does not match the pattern.
     * In both cases the result is the current time, so a missing date reads as now.
     */
    private static long parseDate(String date, SimpleDateFormat format){
        long result;
        try {
            result = format.parse(date).getTime();
        } catch (ParseException e){
            result = System.currentTimeMillis();
        }
        return result;
    }
}
