package com.aldeza.app.yunzhan.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;

/**
 * cookie 序列化与存储工具类
 */

public class WcCookieUtils {
    public static final String YUNZHAN_COOKIE = "YUNZHAN_COOKIE";

    /**
     * 序列化 单个 cookie 到json string
     *
     * @param cookie cookie
     * @return String
     */
    public static String cookie2JsonStr(Cookie cookie) {
        String str = null;
        if (cookie != null) {
            JSONObject obj = new JSONObject();
            obj.put("name", cookie.name());
            obj.put("value", cookie.value());
            obj.put("domain", cookie.domain());
            obj.put("path", cookie.path());
            // Stored under "expiresTime"; both readers use the same key, so renaming one breaks
            // the round trip. The secure, httpOnly and hostOnly flags are kept beside it.
            obj.put("expiresTime", cookie.expiresAt());
            obj.put("secure", cookie.secure());
            obj.put("httpOnly", cookie.httpOnly());
            obj.put("hostOnly", cookie.hostOnly());
            str = obj.toJSONString();
        }
        return str;
    }

    /**
     * 序列化 多个 cookie 到json string
     *
     * @param cookies list cookie
     * @return String
     */
    public static String cookie2JsonStr(List<Cookie> cookies) {
        String str = null;
        // A null or empty list yields null rather than "[]".
        if (cookies != null && !cookies.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Cookie cookie : cookies) {
                JSONObject obj = new JSONObject();
                obj.put("name", cookie.name());
                obj.put("value", cookie.value());
                obj.put("domain", cookie.domain());
                obj.put("path", cookie.path());
                obj.put("expiresTime", cookie.expiresAt());
                obj.put("secure", cookie.secure());
                obj.put("httpOnly", cookie.httpOnly());
                obj.put("hostOnly", cookie.hostOnly());
                array.add(obj);
            }
            str = array.toJSONString();
        }
        return str;
    }

    /**
     * 反序列化为 cookie
     *
     * @param str json string
     * @return Cookie
     */
    public static Cookie jsonStr2Cookie(String str) {
        Cookie cookie = null;
        if (!WcStringUtils.isEmpty(str)) {
            JSONObject obj = JSONObject.parseObject(str);
            // Cookie.Builder.build throws if name, value or domain is absent, so a partial record
            // fails the whole call.
            cookie = withFlags(new Cookie.Builder()
                    .domain(obj.getString("domain"))
                    .name(obj.getString("name"))
                    .value(obj.getString("value"))
                    .path(obj.getString("path"))
                    .expiresAt(obj.getLong("expiresTime")), obj)
                    .build();
        }
        return cookie;
    }

    /**
     * 反序列化为 list cookie
     *
     * @param str json string
     * @return
     */
    public static List<Cookie> jsonStr2Cookies(String str) {
        // Returns null both for an empty string and for a JSON array with no entries, never an
        // empty list.
        List<Cookie> cookies = null;
        if (!WcStringUtils.isEmpty(str)) {
            cookies = new ArrayList<>();
            List<JSONObject> objList = JSONArray.parseArray(str, JSONObject.class);
            if (objList != null && !objList.isEmpty()) {
                for (JSONObject obj : objList) {
                    cookies.add(withFlags(new Cookie.Builder()
                            .domain(obj.getString("domain"))
                            .name(obj.getString("name"))
                            .value(obj.getString("value"))
                            .path(obj.getString("path"))
                            .expiresAt(obj.getLong("expiresTime")), obj)
                            .build());
                }
            } else {
                cookies = null;
            }
        }
        return cookies;
    }

    /**
     * 还原 secure、httpOnly、hostOnly 标记，未存标记的旧记录按 false 处理
     *
     * @param builder
     * @param obj
     * @return
     */
    private static Cookie.Builder withFlags(Cookie.Builder builder, JSONObject obj) {
        if (obj.getBooleanValue("hostOnly")) {
            builder.hostOnlyDomain(obj.getString("domain"));
        }
        if (obj.getBooleanValue("secure")) {
            builder.secure();
        }
        if (obj.getBooleanValue("httpOnly")) {
            builder.httpOnly();
        }
        return builder;
    }

    /**
     * 判断cookie是否过期
     *
     * @param cookie
     * @return
     */
    public static boolean isCookieExpired(Cookie cookie) {
        // cookie must not be null.
        long at = cookie.expiresAt();
        // An expiry of 0 is treated as never expiring.
        if (at == 0) return false;
        return (cookie.expiresAt() < System.currentTimeMillis());
    }


    /**
     * 合并保存cookie，同名cookie以新值覆盖
     *
     * @param cookieKey
     * @param cookies
     */
    public static void saveOrUpdate(String cookieKey, List<Cookie> cookies) {
        if (cookies == null || cookies.isEmpty()) return;
        if (WcStringUtils.isEmpty(cookieKey)) return;
        // New cookies come first, then old ones whose name, domain and path are not among them.
        // Example: stored [a, b], new [b', c] gives [b', c, a]. A same-named cookie of another
        // domain or path is kept beside the new one.
        List<Cookie> needSaveOrUpdateCookies = new ArrayList<>();
        needSaveOrUpdateCookies.addAll(cookies);
        Set<String> cookieNameSet = new HashSet<>();
        for (Cookie cookie : cookies) {
            cookieNameSet.add(cookie.name() + ";" + cookie.domain() + ";" + cookie.path());
        }

        List<Cookie> oldCookies = getAll(cookieKey);
        if (oldCookies != null && !oldCookies.isEmpty()) {
            for (Cookie old : oldCookies) {
                if (!cookieNameSet.contains(old.name() + ";" + old.domain() + ";" + old.path())) {
                    needSaveOrUpdateCookies.add(old);
                }
            }
        }
        // The whole merged list overwrites the previous value under cookieKey.
        WcStorageUtils.saveString(cookieKey, cookie2JsonStr(needSaveOrUpdateCookies));
    }

    /**
     * 按指定的cookie key 获取对应全部cookie对象
     *
     * @param cookieKey
     * @return
     */
    public static List<Cookie> getAll(String cookieKey) {
        List<Cookie> cookies = null;
        if (WcStringUtils.isEmpty(cookieKey)) return cookies;
        String str = WcStorageUtils.getString(cookieKey);
        if (WcStringUtils.isEmpty(str)) return cookies;
        cookies = jsonStr2Cookies(str);
        return cookies;
    }
}
