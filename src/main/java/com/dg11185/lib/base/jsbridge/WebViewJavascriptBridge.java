package com.dg11185.lib.base.jsbridge;

/**
 * Sends a string, either alone or with a callback for the response.
 */
public interface WebViewJavascriptBridge {
	
	void send(String data);
	
	void send(String data, CallBackFunction responseCallback);
	
}
