package com.dg11185.lib.base.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a JS bridge. The page sends its messages by loading
 * "yy://return/_fetchQueue/" followed by a URL-encoded JSON array of
 * {"handlerName", "data", "callbackId"}; each goes to the handler registered under its name, or
 * to the default handler. A handler's reply goes back to the page through
 * WebViewJavascriptBridge._handleMessageFromNative.
 */
public class BridgeWebView extends WebView {

	private static final String SCHEME = "yy://";
	private static final String RETURN_DATA = SCHEME + "return/_fetchQueue/";
	/**
	 * Page signal that messages are waiting; it carries no data, so the view calls _fetchQueue,
	 * which leads to a RETURN_DATA load.
	 */
	private static final String QUEUE_HAS_MESSAGE = SCHEME + "__QUEUE_MESSAGE__/";

	private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
	private BridgeHandler defaultHandler = new DefaultHandler();

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(RETURN_DATA)) {
					handlerReturnData(url.substring(RETURN_DATA.length()));
					// Returning true keeps the WebView from navigating to the bridge URL.
					return true;
				} else if (url.startsWith(QUEUE_HAS_MESSAGE)) {
					loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	/**
	 * A null handler is ignored, so it cannot remove a registration; a repeated name replaces the
	 * earlier handler.
	 */
	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	private void handlerReturnData(String encoded) {
		try {
			JSONArray messages = new JSONArray(URLDecoder.decode(encoded, "UTF-8"));
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				final String callbackId = message.optString("callbackId");
				BridgeHandler handler = messageHandlers.get(message.optString("handlerName"));
				// An unknown or missing handlerName (optString gives an empty string) falls back
				// to the default handler, which is null after setDefaultHandler(null).
				if (handler == null) {
					handler = defaultHandler;
				}
				if (handler != null) {
					handler.handler(message.optString("data"), new CallBackFunction() {
						@Override
						public void onCallBack(String data) {
							// An empty callbackId means the page expects no answer, so the reply
							// is dropped.
							if (callbackId.length() > 0) {
								sendResponse(callbackId, data);
							}
						}
					});
				}
			}
		} catch (JSONException | java.io.UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void sendResponse(String callbackId, String data) {
		try {
			JSONObject response = new JSONObject().put("responseId", callbackId).put("responseData", data);
			// Backslashes are doubled before quotes are escaped, so the JSON survives inside a
			// single-quoted JavaScript string: a quote in it's reaches the script as it\'s.
			String js = response.toString().replace("\\", "\\\\").replace("'", "\\'");
			loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + js + "');");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
