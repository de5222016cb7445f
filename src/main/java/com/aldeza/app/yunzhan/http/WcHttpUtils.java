/*
 * Sends synchronous HTTP requests with OkHttp and returns each response body as text, with one
 * leading "(" and one trailing ")" stripped. Every full request method builds a Request, copies
 * headers in through addHeader, and then gets a fresh client from getClient. With no cookie name
 * lists, that client keeps all cookies under one storage entry and sends back the ones matching
 * the URL. Otherwise it saves and loads only the named cookies, as JSON strings in WcStorageUtils.
 * Shorter overloads pass null for the arguments they lack and delegate to the full form.
 */
package com.aldeza.app.yunzhan.http;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.aldeza.app.yunzhan.utils.WcFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具类
 */
public class WcHttpUtils {

    /**
     * Content type for postJson bodies; the charset parameter tells the server the JSON text is
     * UTF-8.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 获取支持cookie的客户端
     * 默认实现cookie的存取，在请求时会自动携带存之的、与请求地址相符的cookie
     * 当有新的cookie进入时，执行保存。保存时会自动覆盖之前的cookie
     *
     * @return
     */
    public static OkHttpClient getClient() {
        // A new client and cookie jar are built on every call, so requests share no connection
        // pool or in-memory cookies; cookies last between requests only through the YUNZHAN_COOKIE
        // storage entry.
        return new OkHttpClient.Builder().cookieJar(new CookieJar() {
            // Hands every cookie from the response, whatever its domain, to WcCookieUtils under
            // the single key YUNZHAN_COOKIE; replacing older cookies is left to that call.
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                // 各Cookie名称及对应的值
                WcCookieUtils.saveOrUpdate("YUNZHAN_COOKIE", list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                // A null result means nothing has been stored yet, so the request goes out with no
                // cookies and the jar still returns a list rather than null.
                List<Cookie> all = WcCookieUtils.getAll("YUNZHAN_COOKIE");
                if (all == null) {
                    return new ArrayList<>();
                } else {
                    // 只携带与请求地址的域名、路径和协议相符的cookie
                    List<Cookie> matching = new ArrayList<>();
                    for (Cookie c : all) {
                        // Cookie.matches checks domain, path and the secure flag against the URL;
                        // for example, a cookie with path /api is sent to /api/x but not to /web.
                        if (c.matches(httpUrl)) {
                            matching.add(c);
                        }
                    }
                    return matching;
                }
            }
        }).build();
    }

    /**
     * 获取支持cookie的客户端
     *
     * @param cookies    指定读取cookie的Name
     * @param saveCookie 指定需要存储的Cookie名称
     * @return
     */
    public static OkHttpClient getClient(final List<String> cookies, final List<String> saveCookie) {
        // 如果全为空，则使用默认的cookie方式
        if (cookies == null && saveCookie == null) {
            // With both lists null the default jar applies. If only one is null, the custom jar
            // below is used: a null saveCookie means nothing is saved, and a null cookies means
            // nothing is sent.
            return getClient();
        }

        return new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                if (list != null && !list.isEmpty()) {
                    for (Cookie c : list) {
                        // 如果为指定的cookie，则写入
                        if (saveCookie != null && !saveCookie.isEmpty() && saveCookie.contains(c.name())) {
                            // Only names listed in saveCookie are kept, each as a JSON string
                            // under the cookie's own name in the default preferences file, so a
                            // later cookie with the same name overwrites it.
                            String cookie2JsonStr = WcCookieUtils.cookie2JsonStr(c);
                            WcStorageUtils.saveString(c.name(), cookie2JsonStr);
                        }
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                // Stays null until the first stored string parses as a live cookie; unlike the
                // default jar, the loaded cookies are attached without checking the request URL.
                List<Cookie> result = null;
                if (cookies != null && !cookies.isEmpty()) {
                    // Looks up each requested name in storage; names whose value is missing or
                    // blank are left out, so the list can be shorter than cookies.
                    List<String> cookieList = WcStorageUtils.getStrList(cookies);
                    if (cookieList != null && !cookieList.isEmpty()) {
                        for (String str : cookieList) {
                            Cookie cookie = null;
                            try {
                                cookie = WcCookieUtils.jsonStr2Cookie(str);
                                boolean cookieExpired = WcCookieUtils.isCookieExpired(cookie);
                                // An expired cookie is deleted from storage so later requests do
                                // not read it again, and it is not sent now.
                                if (cookieExpired) {
                                    // 如果过期了，则删除存储的过期cookie
                                    WcStorageUtils.deleteKey(cookie.name());
                                    continue;
                                }
                            } catch (Exception e) {
                                // Any exception from parsing or from the expiry check skips that
                                // entry and leaves it in storage.
                                continue;
                            }
                            if (result == null) {
                                result = new ArrayList<>();
                            }
                            if (cookie != null) {
                                result.add(cookie);
                            }
                        }
                    }
                }
                // An empty list is returned when no name was requested, none was stored, or every
                // stored one was expired or unreadable.
                if (result == null) {
                    return new ArrayList<>();
                }
                return result;
            }
        }).build();
    }

    /**
     * 为请求添加 header
     *
     * @param headerMap
     * @param builder
     */
    public static void addHeader(Map<String, String> headerMap, Request.Builder builder) {
        // 当有header时，则携带header请求
        if (headerMap != null && !headerMap.isEmpty()) {
            Set<String> keySet = headerMap.keySet();
            if (!keySet.isEmpty()) {
                for (String key : keySet) {
                    // Uses addHeader, so a name already set on the builder gets a second value
                    // rather than being replaced; a null or empty map adds nothing.
                    builder.addHeader(key, headerMap.get(key));
                }
            }
        }
    }

    /**
     * 发起 post 请求
     *
     * @param url
     * @param param
     * @return
     * @throws Exception
     */
    public static String postJson(String url, Map<String, Object> param) throws Exception {
        return postJson(url, param, null, null, null);
    }

    /**
     * 发起 post 请求 携带 header 参数，使用默认的cookie方式
     *
     * @param url
     * @param param
     * @return
     * @throws Exception
     */
    public static String postJson(String url, Map<String, Object> param, Map<String, String> headerMap) throws Exception {
        return postJson(url, param, headerMap, null, null);
    }

    /**
     * 发起 post 请求
     *
     * @param url        请求url
     * @param param      请求参数，当为空时，会使用空字符发起请求
     * @param headerMap  请求 header
     * @param cookies    使用何cookie
     * @param saveCookie 保存何cookie
     * @return
     * @throws Exception
     */
    public static String postJson(String url, Map<String, Object> param, Map<String, String> headerMap,
                                  List<String> cookies, List<String> saveCookie) throws Exception {

        // Starts with an empty JSON-typed body so that a null or empty param still sends a POST;
        // otherwise fastjson serialises the map, e.g. a map with a=1 becomes {"a":1}.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, "");

        if (param != null && !param.isEmpty()) {
            String json = JSON.toJSONString(param);
            body = RequestBody.create(JSON_MEDIA_TYPE, json);
        }

        Request.Builder builder = new Request.Builder();
        // 构造出post请求
        builder.url(url).post(body);

        addHeader(headerMap, builder);
        // 构造出客户端对象

        OkHttpClient client = getClient(cookies, saveCookie);

        Call call = client.newCall(builder.build());
        // execute blocks the calling thread until the response arrives; network failures surface
        // as exceptions, while an HTTP error status still returns its body text, because the
        // status code is never checked.
        Response response = call.execute();

        // The whole body is read into memory, then one leading "(" and one trailing ")" are
        // stripped, so a reply of ({"a":1}) becomes {"a":1}.
        return WcStringUtils.delParentheses(response.body().string());
    }


    /**
     * 发起 post 请求
     *
     * @param url   发起请求的url
     * @param param post参数，当为空时，会使用空字符发起请求
     * @return
     */
    public static String postForm(String url, String param) throws Exception {
        // str2Map returns null for a blank string or for one with neither "&" nor "=", and the
        // full postForm then sends an empty form.
        Map<String, Object> paramMap = WcStringUtils.str2Map(param);
        return postForm(url, paramMap, null, null, null);
    }

    /**
     * 发起 post 请求
     *
     * @param url       发起请求的url
     * @param param     post参数，当为空时，会使用空字符发起请求
     * @param headerMap 请求头参数
     * @return
     */
    public static String postForm(String url, String param, Map<String, String> headerMap) throws Exception {
        Map<String, Object> paramMap = WcStringUtils.str2Map(param);
        return postForm(url, paramMap, headerMap, null, null);
    }

    /**
     * 发起 post 请求
     *
     * @param url   发起请求的url
     * @param param post参数，当为空时，会使用空字符发起请求
     * @return
     */
    public static String postForm(String url, Map<String, Object> param) throws Exception {
        return postForm(url, param, null, null, null);
    }


    /**
     * 发起 post 请求
     *
     * @param url       发起请求的url
     * @param param     post参数，当为空时，会使用空字符发起请求
     * @param headerMap 请求头参数
     * @return
     */
    public static String postForm(String url, Map<String, Object> param, Map<String, String> headerMap) throws Exception {
        return postForm(url, param, headerMap, null, null);
    }


    /**
     * 发起 post 请求
     *
     * @param url        请求url
     * @param param      请求参数，当为空时，会使用空字符发起请求
     * @param headerMap  请求 header
     * @param cookies    使用何cookie
     * @param saveCookie 保存何cookie
     * @return
     */
    public static String postForm(String url, Map<String, Object> param, Map<String, String> headerMap,
                                  List<String> cookies, List<String> saveCookie) throws Exception {

        FormBody.Builder formBody = new FormBody.Builder();
        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                // Each value is sent through toString, so a null value throws a
                // NullPointerException before any request goes out; FormBody URL-encodes both
                // names and values.
                formBody.add(key, param.get(key).toString());
            }
        }

        Request.Builder builder = new Request.Builder();
        // 构造出post请求，formBody为post请求体
        builder.url(url).post(formBody.build());

        addHeader(headerMap, builder);
        // 构造出客户端对象
        OkHttpClient client = getClient(cookies, saveCookie);

        Call call = client.newCall(builder.build());
        Response response = call.execute();

        return WcStringUtils.delParentheses(response.body().string());
    }

    /**
     * 上传图片
     *
     * @param url       请求url
     * @param base64Str base64字符
     * @param fileName  图片名称
     * @return
     */
    public static String postImgBase64Str(String url, String base64Str, String fileName) throws Exception {
        return postImgBase64Str(url, base64Str, fileName, null, null, null, null);
    }


    /**
     * 上传图片
     *
     * @param url        请求url
     * @param base64Str  base64字符
     * @param fileName   图片名称
     * @param param      参数
     * @param headerMap  headerMap
     * @param cookies    cookies
     * @param saveCookie saveCookie
     * @return
     */
    public static String postImgBase64Str(String url, String base64Str, String fileName,
                                          Map<String, String> param, Map<String, String> headerMap,
                                          List<String> cookies, List<String> saveCookie) throws Exception {
        if (WcStringUtils.isEmpty(fileName)) {
            // A blank fileName is replaced by the current epoch milliseconds followed by .jpg, so
            // the part always carries a filename.
            fileName = System.currentTimeMillis() + ".jpg";
        }
        // WcFileUtils decodes the Base64 text to raw bytes, which are sent as
        // application/octet-stream whatever the image format.
        byte[] bytes = WcFileUtils.base642ByteArray(base64Str);
        RequestBody fileBody = MultipartBody.create(MediaType.parse("application/octet-stream"), bytes);

        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        // The image goes in a part named "file"; setType(FORM) below makes the body
        // multipart/form-data, where the builder would otherwise default to multipart/mixed.
        multiBuilder.addFormDataPart("file", fileName, fileBody);

        multiBuilder.setType(MultipartBody.FORM);

        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                // Each extra parameter becomes a form-data part with no content type of its own; a
                // null value throws before the request is built.
                multiBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, param.get(key))
                );
            }
        }

        Request.Builder builder = new Request.Builder();
        // 构造出post请求
        builder.url(url).post(multiBuilder.build());

        addHeader(headerMap, builder);
        // 构造出客户端对象
        OkHttpClient client = getClient(cookies, saveCookie);

        Call call = client.newCall(builder.build());
        Response response = call.execute();

        return WcStringUtils.delParentheses(response.body().string());
    }

    /**
     * 上传文件
     *
     * @param url      请求地址
     * @param file     上送的文件
     * @param fileName 文件名称
     * @return
     */
    public static String postFile(String url, File file, String fileName) throws Exception {
        return postFile(url, null, file, fileName, null, null, null);
    }

    /**
     * 上传文件
     *
     * @param url        请求地址
     * @param param      参数列表
     * @param file       上送的文件
     * @param fileName   文件名称
     * @param headerMap  headermap
     * @param cookies    cookie name, 将此列表中的数据注入此请求
     * @param saveCookie 与之相反，将此列表中的cookie保存到缓存中
     * @return
     * @throws Exception
     */
    public static String postFile(String url, Map<String, String> param, File file, String fileName,
                                  Map<String, String> headerMap,
                                  List<String> cookies, List<String> saveCookie) throws Exception {

        // The file is read from disk when the request body is written, so it must exist and stay
        // readable until execute returns.
        RequestBody fileBody = MultipartBody.create(MediaType.parse("application/octet-stream"), file);

        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();

        // A blank fileName falls back to the file's own name, e.g. /sdcard/a.png is sent as a.png.
        if (WcStringUtils.isNotEmpty(fileName)) {
            multiBuilder.addFormDataPart("file", fileName, fileBody);
        } else {
            multiBuilder.addFormDataPart("file", file.getName(), fileBody);
        }

        multiBuilder.setType(MultipartBody.FORM);

        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                multiBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, param.get(key))
                );
            }
        }


        Request.Builder builder = new Request.Builder();
        // 构造出post请求
        builder.url(url).post(multiBuilder.build());

        // 当有header时，则携带header请求
        addHeader(headerMap, builder);

        // 构造出客户端对象
        OkHttpClient client = getClient(cookies, saveCookie);

        Call call = client.newCall(builder.build());
        Response response = call.execute();

        return WcStringUtils.delParentheses(response.body().string());
    }

    /**
     * 发起 get 请求，使用默认的cookie方式
     *
     * @param url   请求地址
     * @param param 请求的参数
     * @return
     */
    public static String get(String url, String param) throws Exception {
        // Passing two nulls gives the default-jar client; this overload sends no custom headers.
        OkHttpClient client = getClient(null, null);
        if (WcStringUtils.isNotEmpty(param)) {
            // param is appended raw after "?", so it must already be URL-encoded; e.g. /list with
            // "page=2" becomes /list?page=2, and a blank param leaves url unchanged.
            url = url + "?" + param;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Call call = client.newCall(builder.build());
        Response response = call.execute();

        return WcStringUtils.delParentheses(response.body().string());
    }

    /**
     * 发起 get 请求
     *
     * @param url   请求地址
     * @param param 请求的参数
     * @return
     */
    public static String get(String url, Map<String, String> param) throws Exception {

        return get(url, param, null, null, null);
    }

    /**
     * 发起 get 请求
     *
     * @param url       请求地址
     * @param param     请求的参数
     * @param headerMap 请求头参数
     * @return
     */
    public static String get(String url, Map<String, String> param, Map<String, String> headerMap) throws Exception {

        return get(url, param, headerMap, null, null);
    }


    /**
     * 发起 get 请求
     *
     * @param url        请求地址
     * @param param      请求参数
     * @param headerMap  headerMap
     * @param cookies    如果此列表中存在有缓存的cookie，则注入到请求
     * @param saveCookie 该列表中的cookie会保存到缓存中，方便后期使用
     * @return
     */
    public static String get(String url, Map<String, String> param, Map<String, String> headerMap,
                             List<String> cookies, List<String> saveCookie) throws Exception {

        // 使用自定义的保存方式保存 cookie
        OkHttpClient client = getClient(cookies, saveCookie);
        Request.Builder builder = new Request.Builder();
        // getParams returns "" for a null or empty map, in which case url is used unchanged.
        builder.url(url + getParams(param));

        // 当有header时，则携带header请求
        addHeader(headerMap, builder);
        Call call = client.newCall(builder.build());
        Response response = call.execute();

        return WcStringUtils.delParentheses(response.body().string());
    }

    /**
     * 拼接get请求地址
     *
     * @param params
     * @return
     */
    public static String getParams(Map<String, String> params) {
        // Each non-blank value is appended as "&key=value", with the value passed through
        // Uri.encode and the key left as is; e.g. a map with q set to "a b" gives "?&q=a%20b".
        // Entries with blank values are dropped, and if all are dropped the result is just "?".
        StringBuffer sb = new StringBuffer("?");
        if (params != null && !params.isEmpty()) {

            for (Map.Entry<String, String> item : params.entrySet()) {
                String value = item.getValue();
                if (WcStringUtils.isNotEmpty(value)) {
                    sb.append("&").append(item.getKey()).append("=").append(Uri.encode(value));
                }
            }

            return sb.toString();
        }
        // A null or empty map yields an empty string, so callers can always append the result to
        // the URL.
        return "";
    }

}
