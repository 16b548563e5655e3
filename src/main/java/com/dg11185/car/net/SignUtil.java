/*
 * Signs a parameter map by sorting it by name, joining name=value pairs with ampersands, and
 * hashing the UTF-8 bytes with MD5 into 32 lowercase hex digits.
 */
package com.dg11185.car.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：按参数名排序后的 key=value 用 &amp; 连接，取 MD5 的十六进制小写串
 */
public class SignUtil {

	public static String generateSignKey(Map<String, String> paraArray) {
		StringBuilder builder = new StringBuilder();
		// The TreeMap copy sorts keys without touching the caller's map, so {b=2, a=1} becomes
		// "a=1&b=2".
		for (Map.Entry<String, String> entry : new TreeMap<>(paraArray).entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, and %02x pads, so a byte of 10
				// gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
