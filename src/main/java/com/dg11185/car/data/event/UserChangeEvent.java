/*
 * Carries a numeric type code and a JSON payload, and hands both to a UserChangeListener's
 * onUserChanged when dispatched.
 */
package com.dg11185.car.data.event;

import com.dg11185.car.data.listener.UserChangeListener;

import org.json.JSONObject;

public class UserChangeEvent extends SafeEvent<UserChangeListener> {

    /**
     * Codes are grouped by tens: 0 to 2 for the user session, 10 and 11 for messages, 20 to 22 for
     * car records and 30 for records; the listener receives the raw int.
     */
    public final static int USER_LOGIN = 0;
    public final static int USER_LOGOUT = 1;
    public final static int USER_CHANGE = 2;

    public final static int MSG_NEW = 10;
    public final static int MSG_READ = 11;

    /**
     * 汽车档案已经添加
     */
    public final static int CAR_ADD = 20;

    /**
     * 汽车档案已经修改
     */
    public final static int CAR_ALTER = 21;

    /**
     * 汽车档案已经删除
     */
    public final static int CAR_DELETE = 22;

    public final static int RECORD_ADD = 30;

    private int eventType;
    private JSONObject jsonObject;

    public UserChangeEvent(int eventType, JSONObject jsonObject) {
        this.eventType = eventType;
        this.jsonObject = jsonObject;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public void dispatchSafely(UserChangeListener listener) {
        // The payload is passed on as given, with no copy and no null check.
        listener.onUserChanged(eventType, jsonObject);
    }
}
