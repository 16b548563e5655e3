/*
 * Parses one page of a message list: on SUCCESS it reads the total row count from data.pageInfo
 * and turns each entry of data.messageList into a Message.
 */
package com.dg11185.car.net.user;

import com.dg11185.car.db.bean.Message;
import com.dg11185.car.net.HttpOut;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageGetListHttpOut extends HttpOut {

	private String status;
	public ArrayList<Message> arrayList;
	public int total;

	@Override
	public void parseData(JSONObject response) throws JSONException {
		try {
			status = response.getString("status");
			if (status.equals("SUCCESS")) {
				// optInt gives 0 when totalRows is absent from pageInfo.
				total = response.optJSONObject("data").optJSONObject("pageInfo").optInt("totalRows");
				JSONArray jsonArray = response.optJSONObject("data").optJSONArray("messageList");
				// arrayList is created only on SUCCESS, so it stays null for any other status, and
				// is empty when messageList is missing or empty.
				arrayList = new ArrayList<Message>();
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						Message object = new Message();
						// Every field is read with a throwing getter and the catch sits outside
						// the loop, so one bad entry stops parsing and keeps only the messages
						// before it.
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						object.ids = jsonObject.getString("ids");
						object.title = jsonObject.getString("title");
						object.content = jsonObject.getString("content");
						object.createTime = jsonObject.getString("createTime");
						object.msgType = jsonObject.getString("msgType");
						object.msgData = jsonObject.getString("msgData");
						object.readState = jsonObject.getString("readState");
						object.msgType = jsonObject.getString("msgType");
						object.msgModule = jsonObject.getInt("msgModule");
						object.cover = jsonObject.getString("cover");
						arrayList.add(object);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
