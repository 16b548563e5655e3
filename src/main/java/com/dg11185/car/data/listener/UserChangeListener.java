/*
 * Callback that receives a user change type code and its JSON payload.
 */
package com.dg11185.car.data.listener;

import org.json.JSONObject;

public interface UserChangeListener {

    void onUserChanged(int eventType, JSONObject jsonObject);

}
