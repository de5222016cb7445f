/*
 * Exposes get and post to page script. Each call hands a GetTask or PostTask, filled through
 * setParam, to a new two-thread pool and waits for its Future on the calling thread. Success
 * passes the response body to callback as result. Any failure passes "get error" or "post error"
 * to errorCallback and shows a toast.
 */
package com.aldeza.app.yunzhan.http;

import android.content.Context;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WXAjaxModule extends WXModule {

    /**
     * get方式请求
     * @param url
     * @param params
     * @param callback
     * @param errorCallback
     */
    @JSMethod
    public void get(String url,String params,JSCallback callback,JSCallback errorCallback){
        try {
            Context context = mWXSDKInstance.getContext();
            // A new pool per call; the shutdown right after submit lets its thread end once the
            // single task finishes.
            ExecutorService executorService = Executors.newFixedThreadPool(2);
            GetTask callable = new GetTask();
            callable.setParam(url,params,context);
            Future<String> submit = executorService.submit(callable);
            // 提交后关闭线程池，已提交的任务仍会执行完毕
            executorService.shutdown();
            // Blocks until the request completes. A failed request makes get throw, so it reaches
            // errorCallback.
            String responseBodyStr = submit.get();
            Map<String,Object> resp = new HashMap<>();
            resp.put("result",responseBodyStr);
            // Invoked with a map whose result key holds the raw response body text.
            callback.invoke(resp);
        }catch (Exception e){
            Map<String,Object> resp = new HashMap<>();
            resp.put("result","get error");
            errorCallback.invoke(resp);
            Toast.makeText(mWXSDKInstance.getContext(), "get抛出异常", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 开启线程
     */
    public class GetTask implements Callable<String> {

        private String url;
        private String parm;
        private Context context;

        /**
         * Must be called before the task is submitted, because call reads url and parm from these
         * fields.
         */
        public void setParam(String url,String parm,Context context){
            this.context = context;
            this.url = url;
            this.parm = parm;
        }

        @Override
        public String call() throws Exception {
            // A failed request is thrown on, so get reports it through errorCallback.
            return WcHttpUtils.get(this.url,this.parm);
        }
    }

    @JSMethod
    public void post(String url,String params,JSCallback callback,JSCallback errorCallback) throws Exception {
        try {
            Context context = mWXSDKInstance.getContext();
            ExecutorService executorService = Executors.newFixedThreadPool(2);
            PostTask callable = new PostTask();
            callable.setParam(url,params,context);
            Future<String> submit = executorService.submit(callable);
            // 提交后关闭线程池，已提交的任务仍会执行完毕
            executorService.shutdown();
            // Blocks the calling thread until PostTask returns; an exception from postForm arrives
            // wrapped in ExecutionException and goes to errorCallback.
            String responseBodyStr = submit.get();
            Map<String,Object> resp = new HashMap<>();
            resp.put("result",responseBodyStr);
            callback.invoke(resp);
        }catch (Exception e){
            Map<String,Object> resp = new HashMap<>();
            resp.put("result","post error");
            errorCallback.invoke(resp);
            Toast.makeText(mWXSDKInstance.getContext(), "post抛出异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启线程
     */
    public class PostTask implements Callable<String> {

        private String url;
        private String parm;
        private Context context;

        public void setParam(String url,String parm,Context context){
            this.context = context;
            this.url = url;
            this.parm = parm;
        }

        @Override
        public String call() throws Exception {
            return WcHttpUtils.postForm(this.url,this.parm);
        }
    }

}
