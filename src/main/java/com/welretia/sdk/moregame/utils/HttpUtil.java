package com.welretia.sdk.moregame.utils;

import android.content.Context;
import android.os.Handler;

import com.welretia.sdk.moregame.callback.ICallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 子线程请求，结果回到主线程
 */
public class HttpUtil {
    public static void postRequest(Context context, String url, Map<String, String> params, ICallback callback) {
        request(context, url, params, callback);
    }

    public static void getRequest(Context context, String url, ICallback callback) {
        request(context, url, null, callback);
    }

    private static void request(Context context, String url, Map<String, String> params, ICallback callback) {
        new Thread(() -> {
            String data = null;
            String error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (params != null) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
                }
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    for (int len; (len = is.read(buffer)) != -1; ) {
                        out.write(buffer, 0, len);
                    }
                    data = out.toString("UTF-8");
                } else {
                    error = "HTTP " + conn.getResponseCode();
                }
                conn.disconnect();
            } catch (Exception e) {
                error = e.toString();
            }
            String result = data;
            String message = error;
            new Handler(context.getMainLooper()).post(() -> {
                if (result != null) {
                    callback.onResponse(result);
                } else {
                    callback.onError(message);
                }
            });
        }).start();
    }
}
