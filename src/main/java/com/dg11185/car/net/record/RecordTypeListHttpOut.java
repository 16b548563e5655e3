/*
 * Reads data.recordTypeList into TypeBeans in reply order. Each bean also gets a resourceId looked
 * up in RecordData.typeMap by the type's ids.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.data.RecordData;
import com.dg11185.car.net.HttpOut;
import com.dg11185.car.record.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTypeListHttpOut extends HttpOut {

    public List<TypeBean> typeBeanList;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        // Requires both data and recordTypeList, because nothing checks for null before the loop
        // reads array.length().
        JSONArray array = data.optJSONArray("recordTypeList");
        typeBeanList = new ArrayList<TypeBean>();
        TypeBean typeBean;
        for(int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            typeBean = new TypeBean();
            typeBean.ids = object.optInt("ids");
            typeBean.names = object.optString("names");
            typeBean.descn = object.optString("descn");
            typeBean.state = object.optInt("state");
            // The ids int is autoboxed as the map key, so the result depends entirely on what
            // typeMap holds for that id.
            typeBean.resourceId = RecordData.typeMap.get(typeBean.ids);

            typeBeanList.add(typeBean);
        }
    }
}
