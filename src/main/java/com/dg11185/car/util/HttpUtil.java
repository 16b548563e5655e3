/*
 * Builds an XML request with a placeholder where the image goes. send then swaps in the image as
 * Base64, POSTs the request to the address from getUrl, and returns the body read back as UTF-8
 * text. getSendXML and send are meant to be called in that order, with the XML from the first
 * passed to the second.
 */
package com.dg11185.car.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 行驶证识别：把图片放进 XML 请求，发给识别服务，返回其 JSON 结果
 * （status 为 "OK" 时 data.item 为识别出的各项，否则为错误码）。
 * 识别服务的地址取系统属性 car.ocr.url，未设置时为 car.api.url 下的 ocr/recognize。
 */
public class HttpUtil {

    private static final String FILE_PLACEHOLDER = "{file}";

    private HttpUtil() {
    }

    /**
     * An empty property counts as unset. The fallback base is joined with no separator, so it must
     * end with a slash.
     */
    private static String getUrl() {
        String url = System.getProperty("car.ocr.url");
        if (url == null || url.length() == 0) {
            url = System.getProperty("car.api.url", "https://api.example/") + "ocr/recognize";
        }
        return url;
    }

    /** 识别请求的 XML，图片内容在 send 时填入 */
    public static String getSendXML() {
        // The time element is taken when this method is called, not when send runs.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<action>vehicle.scan</action>"
                + "<client>android</client>"
                + "<time>" + System.currentTimeMillis() + "</time>"
                + "<ext>jpg</ext>"
                + "<file>" + FILE_PLACEHOLDER + "</file>";
    }

    /** 发送识别请求，返回识别服务的应答；连接失败时返回 null */
    public static String send(String xml, byte[] image) {
        HttpURLConnection connection = null;
        try {
            // NO_WRAP keeps the Base64 on one line, so no line breaks land inside the file
            // element.
            String body = xml.replace(FILE_PLACEHOLDER, Base64.encodeToString(image, Base64.NO_WRAP));
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for an error status, and the catch turns that into
            // null like any other failure.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
