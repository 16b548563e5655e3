/*
 * Turns the "data"."preferential" object into one Favor bean. Scalar fields are read first. The
 * optional "memberType" object fills the membership id and logo, the "photos" array becomes
 * Picture entries, and the "instructions" array becomes KeyValue rules. Each nested part is
 * skipped when its key is absent.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.KeyValue;
import com.dg11185.car.db.bean.Picture;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券信息http结构
 *
 */
public class FavorDetailHttpOut extends HttpOut {

    /**
     * Stays null when the reply has no "preferential" object, so callers should check it before
     * use.
     */
    public Favor favor;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // "data" must be present; a missing "preferential" is tolerated through the null check
        // below.
        JSONObject item = data.optJSONObject("data").optJSONObject("preferential");
        if (item != null) {
            favor = new Favor();

            favor.id = item.optInt("id");
            favor.name = item.optString("name");
            favor.coverUrl = item.optString("cover");
            favor.description = item.optString("brief");
            favor.score = item.optInt("score");
            favor.stock = item.optInt("stock");
            favor.sales = item.optInt("sales");
            favor.label = item.optString("label");
            favor.deadline = item.optString("deadline");
            favor.status = item.optInt("status");

            // vipId and vipLogo are assigned only when a memberType object exists.
            JSONObject oj = item.optJSONObject("memberType");
            if (oj != null) {
                favor.vipId = oj.optInt("ids");
                favor.vipLogo = oj.optString("typePhoto");
            }

            // photoList is assigned only when "photos" is present; a present but empty array gives
            // an empty list.
            JSONArray array = item.optJSONArray("photos");
            if (array != null) {
                favor.photoList = new ArrayList<>();

                for (int k = 0; k < array.length(); k++) {
                    JSONObject pObj = array.optJSONObject(k);
                    Picture pic = new Picture();
                    pic.url = pObj.optString("url");
                    pic.describe = pObj.optString("brief");
                    favor.photoList.add(pic);
                }

            }

            // The same variable is reused for the usage rules, each a name/value pair taken from
            // "name" and "value".
            array = item.optJSONArray("instructions");
            if (array != null) {
                favor.rules = new ArrayList<>();

                for (int k = 0; k < array.length(); k++) {
                    JSONObject pObj = array.optJSONObject(k);
                    KeyValue dic = new KeyValue();
                    dic.key = pObj.optString("name");
                    dic.value = pObj.optString("value");
                    favor.rules.add(dic);
                }

            }

        }

    }

}
