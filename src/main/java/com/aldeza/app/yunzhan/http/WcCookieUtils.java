/*
 * Converts OkHttp cookies to and from fastjson JSON text with the fields name, value, domain,
 * path, expiresTime, secure, httpOnly and hostOnly. It also keeps one cookie list per storage key
 * in WcStorageUtils as a single JSON array string. getAll reads and parses that string.
 * saveOrUpdate reads it through getAll, merges in new cookies and writes the whole array back, so
 * each save replaces the stored text for its key.
 */
package com.aldeza.app.yunzhan.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;

/**
 * cookie扩展类
 * 1.cookie转json字符串
 * 2.json字符串转cookie
 * 3.保存cookie
 * 4.获取cookie
 * 5.更新cookie
 *
 */
public class WcCookieUtils {

    /**
     * Storage key for the cookie list.
     */
    public static final String YUNZHAN_COOKIE = "YUNZHAN_COOKIE";

    /**
     * cookie转json字符串对象
     * @param cookie
     * @return 字符串格式: {name=x,value=x,domain=x,path=x,expiresTime=x,secure=x,httpOnly=x,hostOnly=x}
     */
    public static String cookie2JsonStr(Cookie cookie){
        // A null cookie gives null, not a JSON string.
        String json = null;
        if(cookie != null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name",cookie.name());
            jsonObject.put("value",cookie.value());
            jsonObject.put("domain",cookie.domain());
            jsonObject.put("path",cookie.path());
            // Stored under expiresTime, which the parsers read back with getLong.
            jsonObject.put("expiresTime",cookie.expiresAt());
            jsonObject.put("secure",cookie.secure());
            jsonObject.put("httpOnly",cookie.httpOnly());
            jsonObject.put("hostOnly",cookie.hostOnly());
            json = jsonObject.toJSONString();
        }
        return json;
    }

    /**
     * cookie转json字符串格式
     * @param cookies
     * @return 字符串格式: [{name=x,value=x,domain=x,path=x,expiresTime=x,secure=x,httpOnly=x,hostOnly=x}]
     */
    public static String cookie2JsonStr(List<Cookie> cookies){
        String cookieJsonStr = null;
        // A null or empty list gives null rather than "[]".
        if(cookies != null && cookies.isEmpty() == false){
            JSONArray jsonArray = new JSONArray();
            for(Cookie cookie : cookies){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name",cookie.name());
                jsonObject.put("value",cookie.value());
                jsonObject.put("domain",cookie.domain());
                jsonObject.put("path",cookie.path());
                jsonObject.put("expiresTime",cookie.expiresAt());
                jsonObject.put("secure",cookie.secure());
                jsonObject.put("httpOnly",cookie.httpOnly());
                jsonObject.put("hostOnly",cookie.hostOnly());
                jsonArray.add(jsonObject);
            }

            cookieJsonStr = jsonArray.toJSONString();
        }
        return cookieJsonStr;
    }

    /**
     * json字符串转cookie对象
     * @param cookieJsonStr 字符串格式: {name=x,value=x,domain=x,path=x,expiresTime=x,secure=x,httpOnly=x,hostOnly=x}
     * @return
     */
    public static Cookie jsonStr2Cookie(String cookieJsonStr){
        Cookie cookie = null;
        if(WcStringUtils.isEmpty(cookieJsonStr) == false){
            // A record without expiresTime makes getLong return null, and unboxing it into
            // expiresAt throws NullPointerException.
            JSONObject jsonObject = JSONObject.parseObject(cookieJsonStr);
            // withFlags runs after domain, so a stored hostOnly flag overrides the plain domain
            // set on the builder.
            cookie = withFlags(new Cookie.Builder()
                    .domain(jsonObject.getString("domain"))
                    .name(jsonObject.getString("name"))
                    .value(jsonObject.getString("value"))
                    .path(jsonObject.getString("path"))
                    .expiresAt(jsonObject.getLong("expiresTime")), jsonObject)
                    .build();
        }
        return cookie;
    }

    /**
     * json字符串转cookie链表
     * @param cookiesJSonStr 字符串格式：[{name=x,value=x,domain=x,path=x,expiresTime=x,secure=x,httpOnly=x,hostOnly=x}]
     * @return
     */
    public static List<Cookie> jsonStr2Cookies(String cookiesJSonStr){
        List<Cookie> cookies = null;
        // An empty string gives null. So does "[]", because an empty parsed list resets cookies to
        // null.
        if(WcStringUtils.isEmpty(cookiesJSonStr) == false){
            cookies = new ArrayList<Cookie>();
            // Malformed text makes the parser throw, and the exception goes to the caller.
            List<JSONObject> list = JSONArray.parseArray(cookiesJSonStr,JSONObject.class);
            if(list != null && list.isEmpty() == false){
                for(JSONObject jsonObject : list){
                    Cookie cookie = withFlags(new Cookie.Builder()
                            .domain(jsonObject.getString("domain"))
                            .name(jsonObject.getString("name"))
                            .value(jsonObject.getString("value"))
                            .path(jsonObject.getString("path"))
                            .expiresAt(jsonObject.getLong("expiresTime")), jsonObject)
                            .build();
                    cookies.add(cookie);
                }
            }else{
                cookies = null;
            }
        }
        return cookies;
    }

    /**
     * 还原secure、httpOnly、hostOnly标记，未存标记的旧记录按false处理
     * @param builder
     * @param jsonObject
     * @return
     */
    private static Cookie.Builder withFlags(Cookie.Builder builder,JSONObject jsonObject){
        // hostOnlyDomain replaces the domain set earlier and marks the cookie host-only, so this
        // call must come after domain.
        if(jsonObject.getBooleanValue("hostOnly")){
            builder.hostOnlyDomain(jsonObject.getString("domain"));
        }
        // Flags are only ever switched on; a missing key reads as false, so the builder keeps its
        // default.
        if(jsonObject.getBooleanValue("secure")){
            builder.secure();
        }
        if(jsonObject.getBooleanValue("httpOnly")){
            builder.httpOnly();
        }
        return builder;
    }

    /**
     * 判断cookie是否过期
     * @param checkCookie
     * @return
     */
    public static boolean isCookieExpired(Cookie checkCookie){
        // An expiresAt of 0 counts as never expiring. Otherwise a value below the current
        // millisecond clock means expired.
        return checkCookie.expiresAt() != 0 && checkCookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * 保存或更新cookie合集
     * @param key
     * @param cookies
     */
    public static void saveOrUpdate(String key,List<Cookie> cookies){
        // With no cookies or no key, nothing is written, and the stored list stays as it was.
        if(cookies == null || cookies.isEmpty() == true){
            return;
        }

        if(WcStringUtils.isEmpty(key)){
            return;
        }

        // New cookies come first, and an old one is kept only if no new cookie has its name,
        // domain and path. Stored a,b plus new b,c gives b(new),c,a; a cookie of the same name
        // from another host is kept beside it. Expired old cookies are not dropped here.
        List<Cookie> saveCookies = new ArrayList<Cookie>();
        saveCookies.addAll(cookies);
        Set<String> cookieName = new HashSet<String>();
        for(Cookie cookie : cookies){
            // Cookies are keyed by name, domain and path joined with semicolons.
            cookieName.add(cookie.name() + ";" + cookie.domain() + ";" + cookie.path());
        }
        // 原cookie对象合集
        List<Cookie> oldCookie = getAll(key);
        if(oldCookie != null && !oldCookie.isEmpty()){
            for(Cookie cookie : oldCookie){
                if(cookieName.contains(cookie.name() + ";" + cookie.domain() + ";" + cookie.path()) == false){
                    saveCookies.add(cookie);
                }
            }
        }

        // saveCookies is never empty here, so this yields array text rather than null.
        String jsonStr = cookie2JsonStr(saveCookies);
        WcStorageUtils.saveString(key,jsonStr);
    }

    /**
     * 获取所有存储的cookie
     * @param key
     * @return
     */
    public static List<Cookie> getAll(String key){
        // Returns null, not an empty list, for an empty key or when nothing is stored.
        List<Cookie> cookies = null;
        if(WcStringUtils.isEmpty(key) == false){
            String json = WcStorageUtils.getString(key);
            if(WcStringUtils.isEmpty(json) == false){
                cookies = jsonStr2Cookies(json);
            }
        }
        return cookies;
    }


}
