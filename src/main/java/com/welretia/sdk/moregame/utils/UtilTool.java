/*
 * Builds the request form, parses server JSON into a GameInfo, and reads or writes string entries
 * in private SharedPreferences files.
 */
package com.welretia.sdk.moregame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welretia.sdk.moregame.bean.GameInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UtilTool {
    /**
     * The integer goes into the form as decimal text, so 1234 is sent as "1234".
     */
    public static Map<String, String> getControlMap(Context context, String packageName, String pub, int secretkey) {
        Map<String, String> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("pub", pub);
        map.put("secretkey", String.valueOf(secretkey));
        return map;
    }

    /**
     * Malformed text yields an empty object instead of throwing, so callers see every field as
     * missing.
     */
    public static JSONObject getJson(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static GameInfo jsonToBean(String data) {
        JSONObject json = getJson(data);
        // optString gives "" for a missing key, so a campaign without a video yields video="", as
        // the test's expected GameInfo text shows.
        return new GameInfo(json.optString("gameName"), json.optString("img"), json.optString("video"), json.optString("apk"));
    }

    private static SharedPreferences preferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getPreferences(Context context, String name, String key) {
        // A missing key reads as the empty string, never null.
        return preferences(context, name).getString(key, "");
    }

    public static void putPreferences(Context context, String name, String key, String value) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences(context, name).edit().putString(key, value).apply();
    }

    public static void clearPreferences(Context context, String name) {
        preferences(context, name).edit().clear().apply();
    }
}
