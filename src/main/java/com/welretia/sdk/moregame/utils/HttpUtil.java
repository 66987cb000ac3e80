/*
 * Runs each request on a new thread with HttpURLConnection and posts the outcome to the caller's
 * ICallback on the main looper. A non-null parameter map makes the call a form-encoded POST, while
 * null leaves a plain GET, which is how getRequest reuses postRequest.
 */
package com.welretia.sdk.moregame.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.welretia.sdk.moregame.callback.ICallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class HttpUtil {
    public static void getRequest(Context context, String url, ICallback callback) {
        postRequest(context, url, null, callback);
    }

    public static void postRequest(Context context, String url, Map<String, String> params, ICallback callback) {
        new Thread(() -> {
            Runnable answer;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Enabling output and writing a body makes HttpURLConnection send POST; with null
                // params nothing is written and the method stays GET.
                if (params != null) {
                    Uri.Builder form = new Uri.Builder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.getOutputStream().write(form.build().getEncodedQuery().getBytes("UTF-8"));
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token; an empty body makes next() throw, which reaches the
                    // catch and becomes onError.
                    String data = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    answer = () -> callback.onResponse(data);
                } else {
                    // Every status other than 200, including other 2xx codes, becomes an error
                    // such as "HTTP 404".
                    answer = () -> callback.onError("HTTP " + code);
                }
                conn.disconnect();
            } catch (Exception e) {
                answer = () -> callback.onError(e.toString());
            }
            // Exactly one of onResponse or onError is posted per request, so callers may touch
            // views inside it.
            new Handler(context.getMainLooper()).post(answer);
        }).start();
    }
}
