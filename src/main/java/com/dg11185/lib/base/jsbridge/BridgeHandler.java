package com.dg11185.lib.base.jsbridge;

/**
 * Receives one data string and a callback for returning a reply.
 */
public interface BridgeHandler {

	void handler(String data, CallBackFunction function);

}
