/*
 * Parses one page of messages: the total row count from data.pageInfo and a Message for each entry
 * of data.messageList.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.Message;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListHttpOut extends HttpOut {
    public int total;
    public List<Message> list;

    @Override
    public void parseData(JSONObject response) throws JSONException {
        JSONObject object = response.optJSONObject("data");
        // page info
        JSONObject page = object.optJSONObject("pageInfo");
        // totalRows reads as 0 when absent.
        this.total = page.optInt("totalRows");
        // message list
        JSONArray recordPublicMessage = object.optJSONArray("messageList");
        // list is always a new list, empty when messageList is absent, so callers never get null
        // here.
        this.list = new ArrayList<>();
        if (recordPublicMessage != null) {
            for (int i = 0; i < recordPublicMessage.length(); ++i) {
                Message item = new Message();
                JSONObject rec = recordPublicMessage.optJSONObject(i);
                item.id = rec.optInt("ids");
                item.title = rec.optString("title");
                item.content = rec.optString("content");
                // createTime is kept as a raw long.
                item.datetime = rec.optLong("createTime");
                item.msgType = rec.optString("msgType");
                item.msgData = rec.optString("msgData");
                // Only readState 1 marks a message read. A value of 0, any other value or a
                // missing key leaves it unread.
                item.isRead = rec.optInt("readState", 0) == 1;
                item.msgModule = rec.optInt("msgModule");
                // Like the other fields, cover uses optString, so an item without "cover" gets
                // an empty string.
                item.cover = rec.optString("cover");
                this.list.add(item);
            }
        }
    }
}
