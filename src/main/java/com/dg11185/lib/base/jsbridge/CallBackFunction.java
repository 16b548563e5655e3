package com.dg11185.lib.base.jsbridge;

/**
 * Single-method callback that receives one string of response data.
 */
public interface CallBackFunction {
	
	void onCallBack(String data);
	
}
