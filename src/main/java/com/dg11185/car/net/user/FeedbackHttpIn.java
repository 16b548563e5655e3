/*
 * Request that posts a user's suggestion to common/saveSuggest.do with the user id and a numeric
 * suggestion type, handing the reply to FeedbackHttpOut.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHttpIn extends HttpIn<FeedbackHttpOut> {
    private static final String METHOD_NAME = "common/saveSuggest.do";

    /**
     * The two ints go through addData as ints, and the suggestion text is added as given, empty or
     * not.
     */
    public FeedbackHttpIn(int userId, String suggest, int suggestType) {
        this.setMethodName(METHOD_NAME);
        this.addData("userId", userId, true);
        this.addData("suggest", suggest, true);
        this.addData("suggestType", suggestType, true);
    }

    @Override
    protected FeedbackHttpOut parseData(JSONObject response) throws JSONException {
        FeedbackHttpOut out = new FeedbackHttpOut();
        out.parseData(response);
        return out;
    }
}
