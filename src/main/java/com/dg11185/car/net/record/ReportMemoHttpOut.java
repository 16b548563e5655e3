/*
 * Reads a reminder report from the data object in three independent parts. A bracketed date string
 * is split into dateList, the memoList array becomes MemoBeans, and an optional single memo goes
 * into memoBean. Any one part can be absent without affecting the others.
 */
package com.dg11185.car.net.record;

import com.dg11185.car.net.HttpOut;
import com.dg11185.car.record.bean.MemoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录提醒
 */
public class ReportMemoHttpOut extends HttpOut {

	/**
	 * A new list after every parse, possibly empty.
	 */
	public List<String> dateList;

	/**
	 * Null when memoList is absent.
	 */
	public List<MemoBean> memoList;

	/**
	 * Null when the reply has no memo object; when memo exists but has no ids, it holds a bean
	 * with only a fixed message.
	 */
	public MemoBean memoBean;

	@Override
	public void parseData(JSONObject jsonObject) throws JSONException {

		JSONObject data = jsonObject.optJSONObject("data");
		dateList = new ArrayList<String>();

		String dates = data.optString("dateList"); // 首尾各带一个括号的逗号分隔串
		if (dates != null && !dates.equals("")) {
			// Drops the first and last characters, so "[a,b]" becomes "a,b" and then the entries a
			// and b, while "[]" becomes empty and adds nothing. Pieces are not trimmed, so "[a,
			// b]" yields " b".
			dates = dates.substring(1, dates.length() - 1);
			if (dates.length() > 0) {
				String[] temp = dates.split(",");
				for (int i = 0; i < temp.length; i++) {
					dateList.add(temp[i]);
				}
			}
		}

		JSONArray array = data.optJSONArray("memoList");
		if (array != null) {
			memoList = new ArrayList<MemoBean>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				MemoBean bean = new MemoBean();
				bean.ids = object.optLong("ids");
				bean.userId = object.optLong("userId");
				bean.memoDate = object.optString("memoDate");
				bean.memoContent = object.optString("memoContent");
				bean.carNumber = object.optString("carNumber");
				bean.createTime = object.optString("createTime");
				bean.state = object.optInt("state");

				memoList.add(bean);
			}

		}
		JSONObject object = data.optJSONObject("memo");
		// isNull is true both for a missing ids key and for an explicit JSON null, so either case
		// takes the fixed-message branch.
		if (object != null && object.isNull("ids") == false) {
			memoBean = new MemoBean();
			
			memoBean.ids = object.optLong("ids");
			memoBean.userId = object.optLong("userId");
			memoBean.memoDate = object.optString("memoDate");
			memoBean.memoContent = object.optString("memoContent");
			memoBean.carNumber = object.optString("carNumber");
			memoBean.createTime = object.optString("createTime");
			memoBean.state = object.optInt("state");
			
		} else if(object != null) {
			memoBean = new MemoBean();
			// Only memoContent is set to a fixed no-reminder message; the other fields keep their
			// initial values.
			memoBean.memoContent = "今日暂无提醒";
		}
	}

}
