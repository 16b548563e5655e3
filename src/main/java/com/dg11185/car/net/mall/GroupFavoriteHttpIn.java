/*
 * Holds the add and cancel endpoint paths for a group-buy favourite and wraps each reply in a
 * GroupFavoriteHttpOut; no constructor here selects either path.
 */
package com.dg11185.car.net.mall;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购收藏/取消 - 输入信息.
 *
 */

public class GroupFavoriteHttpIn extends HttpIn<GroupFavoriteHttpOut> {
    public static final String METHOD_NAME_ADD = "collection/add.do";

    public static final String METHOD_NAME_CANCEL = "collection/cancel.do";

    @Override
    protected GroupFavoriteHttpOut parseData(JSONObject jsonObject) throws JSONException {
        // Leaves all field reading to the output object's own parseData.
        GroupFavoriteHttpOut info = new GroupFavoriteHttpOut();
        info.parseData(jsonObject);
        return info;
    }
}
