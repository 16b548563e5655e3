package com.dg11185.lib.base.jsbridge;

/**
 * Answers a message that names no registered handler: it has nothing to do, so it only replies.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		// A null callback is tolerated. The reply is the same fixed text whatever data arrives.
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}

}
