/*
 * Builds OkHttp clients that differ in cookie handling and timeouts, then uses them for blocking
 * GET, JSON POST, form POST and multipart upload calls that return the body text after
 * WcStringUtils.delParentheses. Cookie handling takes one of two paths. With load and save both
 * null, every response cookie goes into one shared store under a single key. Otherwise only
 * cookies named in save are stored, each under its own name, and only the names in load are sent
 * back. Two uploads run off the calling thread: postFileCallBack enqueues on OkHttp's dispatcher
 * and reports to a listener, and postFileWithCallBack submits an UploadTask2 to a three-thread
 * completion service built on first use and kept in a static field.
 */
package com.aldeza.app.yunzhan.utils;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.aldeza.app.yunzhan.utils.uploadListener.MyProgressListener;
import com.aldeza.app.yunzhan.utils.uploadListener.MyProgressRequestBody;
import com.aldeza.app.yunzhan.utils.uploadListener.ProgressHelper;
import com.aldeza.app.yunzhan.utils.uploadListener.UIProgressRequestListener;
import com.aldeza.app.yunzhan.utils.uploadListener.UploadTask2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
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
 * okHttp封装类
 */
public class WcHttpUtils {
    /**
     * Built by the first getCompletionService call and reused by every later postFileWithCallBack;
     * stays null if building the executor throws.
     */
    private static CompletionService<Object> service;    //回调方式线程池

    /**
     * Content type for every postJson body; the charset part also sets how RequestBody.create
     * turns the string into bytes.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every response cookie is stored under the single key "YUNZHAN_COOKIE", and a request is
     * offered the stored cookies that match its host, path and scheme.
     */
    public static OkHttpClient.Builder getClientBuild(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(new CookieJar() {
            //保存cookies
            @Override
            public void saveFromResponse(HttpUrl httpUrl,List<Cookie> list) {
                // Cookies from every host land under the same key, so the store mixes hosts and
                // loadForRequest has to filter them again.
                WcCookieUtils.saveOrUpdate("YUNZHAN_COOKIE",list);
            }

            //加载cookies
            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                List<Cookie> result = WcCookieUtils.getAll("YUNZHAN_COOKIE");
                List<Cookie> matching = new ArrayList<>();
                // A null from storage means nothing has been saved yet; an empty list is returned
                // instead, since OkHttp's CookieJar contract expects a non-null list.
                if(result != null){
                    for(Cookie cookie:result){
                        if(cookie.matches(httpUrl)){
                            matching.add(cookie);
                        }
                    }
                }
                return matching;
            }
        });
        return builder;
    }

    /**
     * 自动添加cookie的操作类
     * @param load
     * @param save
     * @return
     */
    public static OkHttpClient.Builder getClientBuild(final List<String> load,final List<String> save){
        OkHttpClient.Builder builder = null;
        // Only the both-null case falls back to the shared jar; if just one list is null, this
        // per-name jar is still used and the null side simply stores or sends nothing.
        if(load == null && save == null){
            return getClientBuild();
        }else {
            builder = new OkHttpClient.Builder();
            builder.cookieJar(new CookieJar() {
                //保存cookies
                @Override
                public void saveFromResponse(HttpUrl httpUrl,List<Cookie> list) {
                    if(list == null || list.isEmpty()){
                        return ;
                    }
                    for(Cookie cookie:list){
                        // A cookie named "token" is kept only if save contains "token". Its JSON
                        // form is written under the cookie's own name, the same key a later cookie
                        // of that name uses again.
                        if(save != null && !save.isEmpty() && save.contains(cookie.name())){
                            String cookieStr = WcCookieUtils.cookie2JsonStr(cookie);
                            WcStorageUtils.saveString(cookie.name(),cookieStr);
                        }
                    }
                }
                //加载cookies
                @Override
                public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                    if(load == null || load.isEmpty()){
                        return new ArrayList<>();
                    }
                    List<Cookie> result = null;
                    // Each name in load is used as a storage key, matching how saveFromResponse
                    // wrote them under cookie.name().
                    List<String> cookieStr = WcStorageUtils.getStrList(load);
                    if(cookieStr == null || cookieStr.isEmpty()){
                        return new ArrayList<>();
                    }
                    for(String str:cookieStr){
                        Cookie tmpCookie = null;
                        try {
                            tmpCookie = WcCookieUtils.jsonStr2Cookie(str);
                            // An expired cookie is removed from storage, so later requests do not
                            // parse and reject it again.
                            if(WcCookieUtils.isCookieExpired(tmpCookie)){
                                //过期删除cookie
                                WcStorageUtils.deleteKey(tmpCookie.name());
                                continue;
                            }
                        }catch (Exception e){
                            // A string that fails to parse is skipped but left in storage, so it
                            // is tried again on every request.
                            continue;
                        }
                        // The list is created only when the first usable cookie is reached; the
                        // return statement turns a still-null list into an empty one.
                        if(result == null){
                            result = new ArrayList<>();
                        }
                        // Unlike the shared jar, no cookie.matches check is made here, so every
                        // loaded, unexpired cookie goes to whatever host the request targets.
                        if(tmpCookie != null){
                            result.add(tmpCookie);
                        }
                    }
                    return result==null?new ArrayList<>():result;
                }
            });
        }
        return builder;
    }

    /**
     * 获取OkHttpClient
     * @return
     */
    public static OkHttpClient getClient(){
        // Shared single-key cookie jar with OkHttp's own default timeouts, no 120-second values.
        return getClientBuild().build();
    }

    /**
     * 获取动态属性的客户端
     * @return
     */
    public static OkHttpClient getClient(Map<String,Long> timeUnit){
        // With no map, OkHttp's own default timeouts apply. With a map, values are seconds and a
        // key left out takes 120 seconds.
        if(timeUnit == null || timeUnit.isEmpty()){
            return getClient();
        }
        // Example: {"readTimeout": 30} gives a 30 s read timeout and 120 s for write and connect.
        // A key mapped to null overrides the default, and unboxing it then throws
        // NullPointerException.
        timeUnit = getDefaultParam(timeUnit);
        return getClientBuild()
                .readTimeout(timeUnit.get("readTimeout"),TimeUnit.SECONDS)//超时时间
                .writeTimeout(timeUnit.get("writeTimeout"),TimeUnit.SECONDS)//超时时间
                .connectTimeout(timeUnit.get("connectTimeout"),TimeUnit.SECONDS)//超时时间
                .build();
    }

    /**
     * 获取自动缓存cookie和自动发送cookie的动态属性客户端
     * @param load
     * @param save
     * @param timeUnit
     * @return
     */
    public static OkHttpClient getClient(final List<String> load,final List<String> save,Map<String,Long> timeUnit){

        // A null or empty map becomes 120 seconds for each timeout. A non-empty map gives its own
        // values, and 120 seconds for a key left out.
        timeUnit = getDefaultParam(timeUnit);

        // Null load and save give the shared jar; the timeouts are then set on whichever builder
        // comes back.
        OkHttpClient.Builder builder = getClientBuild(load,save);

        builder.readTimeout(timeUnit.get("readTimeout"),TimeUnit.SECONDS)//超时时间
                .writeTimeout(timeUnit.get("writeTimeout"),TimeUnit.SECONDS)//超时时间
                .connectTimeout(timeUnit.get("connectTimeout"),TimeUnit.SECONDS)//超时时间
                .build();

        // The returned client carries the three timeouts set on the builder above.
        return builder.build();
    }

    /**
     * 获取不管理cookie的客户端
     * @return
     */
    public static OkHttpClient getClientNotCookie(){

        // Passing null takes only the defaults, so each timeout is 120 seconds.
        Map<String,Long> timeUnit = getDefaultParam(null);

        // A bare builder has no cookie jar, so clients from it neither store nor send cookies.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.readTimeout(timeUnit.get("readTimeout"),TimeUnit.SECONDS)//超时时间
                .writeTimeout(timeUnit.get("writeTimeout"),TimeUnit.SECONDS)//超时时间
                .connectTimeout(timeUnit.get("connectTimeout"),TimeUnit.SECONDS)//超时时间
                .build();

        return builder.build();
    }

    /**
     * 获取超时时间相关的参数
     * @param timeUnit
     * @return
     */
    private static Map<String,Long> getDefaultParam(Map<String,Long> timeUnit){
        // Defaults go in first and putAll then lets caller entries replace them; keys other than
        // these three are copied too but never read.
        Map<String,Long> result = new HashMap<String,Long>();
        result.put("readTimeout",120L);//超时时间
        result.put("writeTimeout",120L);//超时时间
        result.put("connectTimeout",120L);//超时时间
        if(timeUnit != null){
            result.putAll(timeUnit);
        }
        return result;
    }

    /**
     * 获取自动缓存cookie和自动发送cookie的动态属性客户端
     * @param load
     * @param save
     * @return
     */
    public static OkHttpClient getClient(final List<String> load,final List<String> save){
        // No timeouts are set here, unlike the three-argument overload, so OkHttp's defaults
        // apply.
        return getClientBuild(load,save).build();
    }


    /*==============================网络请求方法API=========================================*/

    /**
     * 给请求添加header
     * @param params
     * @param to
     */
    public static void addHeader(Map<String,String> params,Request.Builder to){
        if(params == null || params.isEmpty()){
            return ;
        }
        Set<String> set = params.keySet();
        if(set.isEmpty()){
            return ;
        }
        for(String key:set){
            // addHeader appends a value rather than replacing one, so a name set earlier on the
            // same builder keeps both values.
            to.addHeader(key,params.get(key));
        }
    }

    /**
     * post提交json格式数据 普通请求
     * @param url
     * @param requestParams json请求数据
     * @return
     * @throws Exception
     */
    public static String postJson(String url,Map<String,Object> requestParams) throws Exception{
        // Null load and save route this through the shared single-key cookie jar.
        return postJson(url,requestParams,null,null,null);
    }

    /**
     * post提交json格式数据 普通请求
     * @param url
     * @param requestParams json请求数据
     * @param headers 添加的header
     * @return
     * @throws Exception
     */
    public static String postJson(String url,Map<String,Object> requestParams,Map<String,String> headers) throws Exception{
        return postJson(url,requestParams,headers,null,null);
    }

    /**
     * post提交json格式数据 自动cookie请求
     * @param url 请求地址
     * @param requestParams 请求参数
     * @param headers 添加header
     * @return
     * @throws Exception
     */
    public static String postJson(String url,Map<String,Object> requestParams,Map<String,String> headers,List<String> load,List<String> save) throws Exception{
        // With no parameters the request still goes out as a POST, with an empty body of JSON type
        // rather than "{}".
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE,"");
        if(requestParams != null && !requestParams.isEmpty()){
            // fastjson serialises the whole map, so nested maps and lists become nested JSON
            // objects and arrays.
            String jsonstr = JSON.toJSONString(requestParams);
            body = RequestBody.create(JSON_MEDIA_TYPE,jsonstr);
        }
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(body);
        addHeader(headers,requestBuilder);
        // execute blocks the calling thread until the response comes, so on Android this must run
        // off the main thread.
        Response response = getClient(load,save).newCall(requestBuilder.build()).execute();
        // string() reads the whole body into memory and closes it; the status code is not looked
        // at, so an error page comes back as text like a normal reply.
        String result = response.body().string();
        result = WcStringUtils.delParentheses(result);
        return result;
    }

    /**
     * post表单提交—无需自动cookie
     * @param url
     * @param requestParams
     * @return
     * @throws Exception
     */
    public static String postForm(String url,String requestParams) throws Exception{
        // The string is turned into a map by WcStringUtils.str2Map, and the map overload then
        // builds the form with no headers and the shared jar.
        return postForm(url,WcStringUtils.str2Map(requestParams),null,null,null);
    }

    /**
     * post表单提交—无需自动cookie
     * @param url
     * @param requestParams
     * @return
     * @throws Exception
     */
    public static String postForm(String url,String requestParams,Map<String,String> headers) throws Exception{
        return postForm(url,WcStringUtils.str2Map(requestParams),headers,null,null);
    }
    /**
     * post表单提交—无需自动cookie
     * @param url
     * @param requestParams
     * @return
     * @throws Exception
     */
    public static String postForm(String url,Map<String,Object> requestParams) throws Exception{
        return postForm(url,requestParams,null,null,null);
    }

    /**
     * post表单提交—无需自动cookie
     * @param url
     * @param requestParams
     * @param headers
     * @return
     * @throws Exception
     */
    public static String postForm(String url,Map<String,Object> requestParams,Map<String,String> headers) throws Exception{
        return postForm(url,requestParams,headers,null,null);
    }

    /**
     * post表单提交
     * @param url
     * @param requestParams
     * @param headers
     * @return
     * @throws Exception
     */
    public static String postForm(String url,Map<String,Object> requestParams,Map<String,String> headers,List<String> load,List<String> save) throws Exception{
        // form 表单形式上传
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (requestParams != null && !requestParams.isEmpty()) {
            Set<String> keySet = requestParams.keySet();
            for (String key : keySet) {
                // A null value still sends its key with empty text, so {a=null} posts "a=".
                if (requestParams.get(key) == null) {
                    formBuilder.add(key, "");
                } else {
                    // Non-string values are sent through toString, so 3 becomes "3" and true
                    // becomes "true"; FormBody takes care of URL-encoding.
                    formBuilder.add(key, requestParams.get(key).toString());
                }
            }
        }
        // 构建请求
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(formBuilder.build());
        addHeader(headers,requestBuilder);
        Response response = getClient(load,save).newCall(requestBuilder.build()).execute();
        String result = response.body().string();
        result = WcStringUtils.delParentheses(result);
        return result;
    }

    /**
     * form表单文件上传
     * @param url   上传地址
     * @param params    请求参数
     * @param file  请求文件
     * @param fileName  文件名称
     * @return
     * @throws Exception
     */
    public static String postFile(String url,Map<String,String> params,File file,String fileName) throws Exception{
        return postFile(url,params,file,fileName,null,null,null);
    }

    /**
     * form表单文件上传
     * @param url   上传地址
     * @param params    请求参数
     * @param file  请求文件
     * @param fileName  文件名称
     * @param headerMap 添加请求头
     * @return
     * @throws Exception
     */
    public static String postFile(String url,Map<String,String> params,File file,String fileName,Map<String,String> headerMap,List<String> load,List<String> save) throws Exception{
        // The file is read when OkHttp writes the request, not here, so it has to stay in place
        // until the call finishes.
        RequestBody fileBody = MultipartBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The part's filename falls back to the file's own name when fileName is null or empty.
        if(WcStringUtils.isNotEmpty(fileName)){
            builder.addFormDataPart("file", fileName, fileBody);//添加文件
        }else{
            builder.addFormDataPart("file", file.getName(), fileBody);//添加文件
        }
        builder.setType(MultipartBody.FORM);
        if(params != null && !params.isEmpty()){
            Set<String> keys = params.keySet();
            for(String key:keys){
                // Each field becomes a part with a hand-written Content-Disposition header; the
                // key goes between quotes as given, and the part body has no content type.
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\""+key+"\"")
                        , RequestBody.create(null, params.get(key)));   //添加请求主体
            }
        }
        MultipartBody requestBody = builder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(requestBody);
        addHeader(headerMap,requestBuilder);
        Response response = getClient(load,save).newCall(requestBuilder.build()).execute();
        String result = response.body().string();
        result = WcStringUtils.delParentheses(result);
        return result;
    }

    /**
     * get请求
     * @param url
     * @param param a=1&b=2
     * @return
     * @throws Exception
     */
    public static String get(String url,String param) throws Exception{
        // Null load and save mean the shared single-key cookie jar and default timeouts.
        OkHttpClient client = getClient(null,null);
        if(WcStringUtils.isNotEmpty(param)){
            url = url+"?"+param;
        }
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Response response = client.newCall(requestBuilder.build()).execute();
        String result = response.body().string();
        result = WcStringUtils.delParentheses(result);
        return result;
    }

    /**
     * get请求
     * @param url
     * @param param
     * @return
     * @throws Exception
     */
    public static String get(String url,Map<String,String> param) throws Exception{
        return get(url,param,null,null,null);
    }


    /**
     * get请求 添加头部
     * @param url
     * @param param
     * @return
     * @throws Exception
     */
    public static String get(String url,Map<String,String> param,Map<String,String> headerMap) throws Exception{
        return get(url,param,headerMap,null,null);
    }

    /**
     * get请求 添加头部,是否缓存cookie...
     * @param url
     * @param param
     * @return
     * @throws Exception
     */
    public static String get(String url,Map<String,String> param,Map<String,String> headerMap,List<String> load,List<String> save) throws Exception{
        OkHttpClient client = getClient(load,save);

        final Request.Builder requestBuilder = new Request.Builder();
        // getParams returns "" for a null or empty map, leaving the url unchanged.
        requestBuilder.url(url+getParams(param));
        addHeader(headerMap,requestBuilder);

        Response response = client.newCall(requestBuilder.build()).execute();
        String result = response.body().string();
        result = WcStringUtils.delParentheses(result);
        return result;
    }


    /**
     * Builds a query string with URL-encoded values. Entries with empty values are skipped, and
     * order follows the map's iteration. Example: {a=1, b="", c=3} gives "?a=1&c=3". A null or
     * empty map gives "", but a map whose values are all empty gives "?".
     */
    public static String getParams(Map<String,String> param){
        // The buffer starts with "?", so the first pair follows it directly.
        StringBuffer sb = new StringBuffer("?");
        if(param == null || param.isEmpty()){
            return "";
        }
        // i counts pairs written so far, which keeps "&" between pairs and never before the first
        // one.
        int i = 0;
        for(Map.Entry<String,String> entry:param.entrySet()){
            String val = entry.getValue();
            if (WcStringUtils.isNotEmpty(val)) {
                if(i > 0){
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                // Only the value goes through Uri.encode; the key is appended as given.
                sb.append(Uri.encode(val));
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * post异步提交文件
     * @param uiProgressRequestListener 回调
     * @param url   上传地址
     * @param params    请求参数
     * @param file  请求文件
     * @param fileName  文件名称
     * @param headerMap 添加请求头
     * @throws Exception
     */
    public static void postFileCallBack(final UIProgressRequestListener uiProgressRequestListener, String url, Map<String,String> params, File file, String fileName, Map<String,String> headerMap,List<String> load,List<String> save) throws  Exception{
        // form 表单形式上传
        RequestBody fileBody = RequestBody.create(file,MediaType.parse("application/octet-stream"));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // Same filename fallback as postFile: an empty fileName uses the file's own name.
        if(WcStringUtils.isNotEmpty(fileName)){
            builder.addFormDataPart("file", fileName, fileBody);//添加文件
        }else{
            builder.addFormDataPart("file", file.getName(), fileBody);//添加文件
        }

        builder.setType(MultipartBody.FORM);
        if(params != null && !params.isEmpty()){
            Set<String> keys = params.keySet();
            for(String key:keys){
                // Here extra fields use addFormDataPart, which writes the Content-Disposition
                // header itself, unlike the hand-built parts in postFile.
                builder.addFormDataPart(key,params.get(key));
            }
        }
        // 进行包装，保证能够展示进度
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url)
                .post(ProgressHelper.addProgressRequestListener(builder.build(), uiProgressRequestListener));
        addHeader(headerMap,requestBuilder);
        Request request = requestBuilder.build();
        OkHttpClient client = null;
        // Both null picks a cookie-free client. Otherwise the per-name jar is used, and
        // getDefaultParam(null) inside getClient gives each timeout 120 seconds too.
        if(load == null && save== null){
            client = getClientNotCookie();
        }else{
            client = getClient(load,save,null);
        }

        final Call call = client.newCall(request);
        // The call is handed to the listener before it is enqueued, so the listener already holds
        // it when any callback runs.
        uiProgressRequestListener.setCall(call);
        // 发送一个异步请求
        try {
            // enqueue returns at once, and both callbacks below run on OkHttp's dispatcher
            // threads, not on the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection errors, timeouts and cancellation arrive here rather than in
                    // onResponse.
                    uiProgressRequestListener.onFail(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status is a failed upload.
                    if(!response.isSuccessful()){
                        // Closing frees the connection; code() still works afterwards because it
                        // is not read from the body.
                        response.close();
                        uiProgressRequestListener.onFail(new IOException("HTTP " + response.code()));
                        return;
                    }
                    //成功回调
                    String result = response.body().string();
                    // The raw body goes to onSuccess without the delParentheses step used
                    // elsewhere.
                    uiProgressRequestListener.onSuccess(result);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown by enqueue itself land here, such as IllegalStateException
            // for a call already executed; they are printed and the listener is not told.
            e.printStackTrace();
        }
    }

    /**
     * POST请求上传文件-无回调，返回上传文件结果
     * @param url
     * @param param
     * @param file
     * @return
     */
    public static String postFileWithoutCallBack(String url, Map<String,String> param, File file) throws Exception {
        // 以流的形式服务端传输文件
        RequestBody fileBody = MultipartBody.create(file,MediaType.parse("application/octet-stream"));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The part's filename is always file.getName(); no headers or cookies are sent with this
        // upload.
        builder.addFormDataPart("file", file.getName(), fileBody);
        builder.setType(MultipartBody.FORM);
        if(param != null && !param.isEmpty()){
            Set<String> keys = param.keySet();
            for(String key:keys){
                builder.addFormDataPart(key,param.get(key));
            }
        }
        // Cookie-free client with 120-second read, write and connect timeouts.
        OkHttpClient client = getClientNotCookie();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(builder.build());
        Response response = client.newCall(requestBuilder.build()).execute();
        // An error status is a failed upload.
        if(!response.isSuccessful()){
            // The response is closed before throwing so its connection goes back to the pool; the
            // caller gets an IOException carrying the status code.
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        String result = response.body().string();
        result = WcStringUtils.delParentheses(result);
        return result;
    }



    /**
     * 提交文件，带进度回调，在上传线程池中执行
     * @param url
     * @param param
     * @param file
     * @param progressListener
     * @param fileId
     */
    public static void postFileWithCallBack(String url, Map<String,String> param, File file, MyProgressListener progressListener,String fileId){
        RequestBody fileBody = MultipartBody.create(file,MediaType.parse("application/octet-stream"));
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),fileBody)
                .build();
        OkHttpClient client = getClientNotCookie();

        Request request = new Request.Builder().url(url).post(new MyProgressRequestBody(body, progressListener)).build();

        // UploadTask2 gets the client, the request with its wrapped body, the listener and fileId,
        // and runs the call when a pool thread picks it up.
        UploadTask2 uploadTask = new UploadTask2(client, request, progressListener,fileId);
        // submit returns at once. With three uploads running the task waits in the queue, and once
        // 1024 are queued the AbortPolicy makes submit throw RejectedExecutionException.
        getCompletionService().submit(uploadTask);
    }

    public static CompletionService<Object> getCompletionService() {
        // The pool is built once and kept in the static field, so every upload shares the same
        // three threads.
        if (service == null) {
            try {
                // Core and maximum size are both 3, so at most three uploads run at once; the
                // 3-second keep-alive applies only to threads above the core size, and there are
                // none.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 3,
                        TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(1024),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(final Runnable r) {
                                // Every pool thread gets this same name, so in a thread dump they
                                // differ only by id.
                                return new Thread(r, "wcFileUtils_upload_thread");
                            }
                        },new ThreadPoolExecutor.AbortPolicy());
                service = new ExecutorCompletionService<Object>(executor);
            } catch (Exception e) {
            }
        }
        return service;
    }

}
