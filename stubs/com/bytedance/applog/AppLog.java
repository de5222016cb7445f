/*
 * Stand-in for the ByteDance applog analytics SDK (not served by a package registry). It keeps
 * in memory what the SDK would report: the header, the session state and each event with its
 * properties. Nothing is sent anywhere.
 */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppLog {
    private static InitConfig config;
    private static final HashMap<String, Object> header = new HashMap<>();
    private static final List<String> events = new ArrayList<>();
    private static boolean resumed;

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static synchronized void setHeaderInfo(HashMap<String, Object> headerInfo) {
        header.putAll(headerInfo);
    }

    public static synchronized void onResume(Context context) {
        resumed = true;
    }

    public static synchronized void onPause(Context context) {
        resumed = false;
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        if (config != null) {
            events.add(event + " " + (params == null ? "{}" : params.toString()));
        }
    }

    public static synchronized HashMap<String, Object> getHeader() {
        return new HashMap<>(header);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }
}
