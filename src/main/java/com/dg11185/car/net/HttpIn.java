/*
 * Base for each API request: a subclass sets the method path and maps response JSON to its HttpOut
 * type, and callers add parameters, then read getUrl plus getParam or getFullUrl. params is what
 * gets sent, paraArray holds the entries to sign and allParams keeps plain values. Results reach
 * the listener through onSuccess or onFailure.
 */
package com.dg11185.car.net;

import com.dg11185.car.data.UserData;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpIn<T extends HttpOut>{
	public interface ActionListener<T> {
		void onSuccess(T out);
		void onFailure(String errMsg);
	}
	private ActionListener<T> listener;
	
	private String methodName;
	private RequestParams params=new RequestParams();
	private Map<String, String> paraArray = new HashMap<String, String>();
	private Map<String,String> allParams=new HashMap<>();

	// car.api.url, when set, points every request (and the WebView pages built with getFullUrl) at another server.
	private String baseUrl=System.getProperty("car.api.url", "https://api.example/");
	private boolean needSign=true;
	
	public void setActionListener(ActionListener<T> actionListener){
		this.listener=actionListener;
	}

	public void disableSign(){
		needSign=false;
	}
	public boolean needSign(){
		return needSign;
	}
	
	public void setBaseUrl(String baseUrl){
		this.baseUrl=baseUrl;
	}
	
	public void setMethodName(String methodName){
		this.methodName=methodName;
	}
	public String getMethodName(){
		return methodName;
	}
	
	/**
	 * value must be non-null because toString is called on it; sign=true also puts it in the map
	 * that apiSign is computed from.
	 */
	public void addData(String key,Object value,boolean sign){
		params.put(key, value);
		if(sign){
			paraArray.put(key, value.toString());
		}
		allParams.put(key,value.toString());
	}

	public void removeData(String key,boolean sign){
		params.remove(key);
		if(sign){
			paraArray.remove(key);
		}
		allParams.remove(key);
	}
	
	/**
	 * Unlike the other addData, files never reach allParams, and the signed map records the file
	 * path rather than its contents.
	 */
	public void addData(String key,File file,boolean sign){
		try {
			params.put(key, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(sign){
			paraArray.put(key, file.getPath());
		}
	}
	
	/**
	 * Plain concatenation, so baseUrl needs its trailing slash: "x/" plus "car/getCarList.do"
	 * gives "x/car/getCarList.do".
	 */
	public String getUrl(){
		return baseUrl+methodName;
	}
	
	/**
	 * Changes state on every call: sessionId and apiToken are added before the sign is computed so
	 * the sign covers both, while apiSign itself goes only into params.
	 */
	public RequestParams getParam(){
		if(UserData.isEnable()){
			addData("sessionId", UserData.getInstance().sessionId, true);
		}
		if(needSign){
			addData("apiToken", "android", true);
			params.put("apiSign", SignUtil.generateSignKey(paraArray));
		}
		return params;
	}

	public Map getAllParams(){
		return allParams;
	}
	
	/**
	 * Goes through getParam, so building this URL also adds sessionId and the sign.
	 */
	public String getFullUrl(){
		return getUrl()+"?"+getParam().toString();
	}

	protected abstract T parseData(JSONObject data) throws JSONException;

	/**
	 * Parses before notifying; a JSONException propagates and the listener is not called.
	 */
	public void onSuccess(JSONObject data) throws JSONException {
		T out=parseData(data);
		if (listener != null) {
			listener.onSuccess(out);
		}
	}

	public void onFailure(String errMsg){
		if (listener != null) {
			listener.onFailure(errMsg);
		}
	}

	void onFailureHandle(String errMsg){
		if(listener!=null){
			listener.onFailure(errMsg);
		}
	}
}
