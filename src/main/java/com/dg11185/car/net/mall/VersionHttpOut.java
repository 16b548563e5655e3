/*
 * Reads data.appVersion into a new BaseVersion that describes the target release, its download
 * address and the minimum supported version code.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpOut;
import com.dg11185.lib.base.bean.BaseVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionHttpOut extends HttpOut {

    public BaseVersion version;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject jversion = data.optJSONObject("data").optJSONObject("appVersion");
        version = new BaseVersion();
        version.targetVersionName = jversion.optString("versionName");
        version.targetVersionCode = jversion.optInt("versionCode");
        version.platform = jversion.optString("platform");
        // The regex matches a literal backslash followed by n, so content that holds those two
        // characters, as in fix\nbugs, comes out as two real lines.
        version.updateContent = jversion.optString("content").replaceAll("\\\\n", "\n");
        version.updateUrl = jversion.optString("downloadUrl");
        version.minVersionCode = jversion.optInt("basicVersionCode");
        // The default of 2 means a missing updateSource gives false; only 1 selects a market
        // update.
        version.updateFromMarket = jversion.optInt("updateSource", 2) == 1;
    }
}
