/*
 * Parses a quote verification response into public fields and turns the Base64 check-code image
 * into a Bitmap. parseData overrides the HttpOut hook and fills the fields from the response's
 * data object; decode reads checkCodeImage, so it depends on parseData having run.
 */
package com.dg11185.car.db.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dg11185.car.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价验证结果
 */
public class InsVerification extends HttpOut {

    public String quoteOrdNo;

    public String checkFlag;

    public String checkCodeImage;

    public String checkCodeStr;

    public String tips;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        JSONObject data = response.optJSONObject("data");
        if(data != null) {
            quoteOrdNo = data.optString("quoteOrdNo");
            checkFlag = data.optString("checkFlag");
            // optString returns an empty string for a missing key, so the empty check is what
            // triggers the fallback to checkNo.
            if(checkFlag == null || checkFlag.equals("")) {
                checkFlag = data.optString("checkNo");
            }
            checkCodeImage = data.optString("checkCode");
            tips = data.optString("tips");
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    public Bitmap decode() {
        byte[] ds = Base64.decode(checkCodeImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(ds, 0, ds.length);
    }

}
