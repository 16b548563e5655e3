/*
 * Sends each HttpIn as a POST through one shared asynchronous client and routes the JSON reply
 * back to that HttpIn according to its status field. Replies marked SESSION_INVALID are parked in
 * the static waiting map, which every caller shares, together with the flag that says how failures
 * are reported. The first parked request opens the login screen. After login, postAll must be
 * called to resend the parked requests in the order they arrived, or cleanAll to drop them along
 * with every running request.
 */
package com.dg11185.car.net;

import android.content.Context;
import android.content.Intent;

import com.dg11185.car.MainApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有接口请求的出口：成功（status 为 SUCCESS）把整个回复交给 HttpIn 解析，其余交给 onFailure；
 * 因会话无效被拒的请求先保留并打开登录页，登录后由 postAll 重发，cleanAll 取消
 */
public class HttpClient {

	public static final String NET_ERROR = "无法连接服务器，请检查网络";
	private static final String STATUS_SUCCESS = "SUCCESS";
	private static final String STATUS_SESSION_INVALID = "SESSION_INVALID";
	private static final String LOGIN_ACTIVITY = "com.dg11185.car.home.user.LoginActivity";

	/** 请求并发进行，各自用一个以共享上下文为父的上下文：共享的上下文会把一个请求的连接交给另一个请求 */
	public static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// Wrapping the shared context as a parent lets each request read its attributes, while
			// whatever the request stores stays in its own child context.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/** 等待登录后重发的请求，值为是否按 postSafe 发送 */
	private static final Map<HttpIn<?>, Boolean> waiting = new LinkedHashMap<>();

	public static void post(HttpIn<?> in) {
		send(in, false);
	}

	/**
	 * 与 post 相同，但失败时把服务器回复的原文交给 onFailure，调用方自己解析 status/data
	 */
	public static void postSafe(HttpIn<?> in) {
		send(in, true);
	}

	/**
	 * 登录后重发因会话无效而保留的请求
	 */
	public static void postAll() {
		Map<HttpIn<?>, Boolean> list;
		synchronized (waiting) {
			// Copying and clearing under the lock before sending means a resent request that hits
			// SESSION_INVALID again is parked afresh and opens a new login screen, instead of
			// changing the map being walked.
			list = new LinkedHashMap<>(waiting);
			waiting.clear();
		}
		for (Map.Entry<HttpIn<?>, Boolean> entry : list.entrySet()) {
			send(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 取消所有请求：进行中的与等待登录的
	 */
	public static void cleanAll() {
		synchronized (waiting) {
			waiting.clear();
		}
		client.cancelAllRequests(true);
	}

	private static void send(final HttpIn<?> in, final boolean safe) {
		// A non-empty car.api.url system property replaces the request's base URL before its URL
		// is read.
		String baseUrl = System.getProperty("car.api.url");
		if (baseUrl != null && baseUrl.length() > 0) {
			in.setBaseUrl(baseUrl);
		}
		client.post(MainApp.getContext(), in.getUrl(), in.getParam(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject response;
				try {
					response = new JSONObject(responseString);
				} catch (JSONException e) {
					// A body that is not JSON is reported like a network failure.
					in.onFailureHandle(NET_ERROR);
					return;
				}
				String status = response.optString("status");
				if (STATUS_SUCCESS.equals(status)) {
					try {
						in.onSuccess(response);
					} catch (JSONException e) {
						// A JSONException from the HttpIn's own parsing becomes a parse-failure
						// message, not a network one.
						in.onFailureHandle("数据解析失败");
					}
				} else if (STATUS_SESSION_INVALID.equals(status)) {
					waitForLogin(in, safe);
				} else {
					// postSafe callers get the raw body so they can read status and data
					// themselves; the others get only the message field, or an empty string when
					// it is absent.
					in.onFailureHandle(safe ? responseString : response.optString("message"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Any HTTP-level failure, including a non-2xx code, gives the same fixed network
				// message.
				in.onFailureHandle(NET_ERROR);
			}
		});
	}

	private static void waitForLogin(HttpIn<?> in, boolean safe) {
		boolean first;
		synchronized (waiting) {
			// Only the request that finds the map empty opens the login screen; later ones only
			// join the queue. Putting the same HttpIn twice keeps one entry with the newer flag.
			first = waiting.isEmpty();
			waiting.put(in, safe);
		}
		if (first) {
			Intent intent = new Intent();
			intent.setClassName(MainApp.getContext(), LOGIN_ACTIVITY);
			// NEW_TASK is required to start an activity from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainApp.getContext().startActivity(intent);
		}
	}
}
