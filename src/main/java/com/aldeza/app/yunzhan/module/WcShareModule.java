/*
 * Exposes sharing to QQ, Qzone, WeChat chat and timeline, and Weibo through one React Native
 * module. init registers an activity-result listener for QQ and Weibo results, fills the static
 * SDK handles, and stores a flag so that later constructors run init again. Each share method
 * stores its callback, needs a current activity, and parses JSON options through helpers that
 * report parse or validation failures via that callback. The work is then handed to ShareUtils or
 * the Weibo API. On the success paths shown, share outcomes go to SDK listeners or ShareCallback,
 * and the stored callback is not invoked.
 */
package com.aldeza.app.yunzhan.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.aldeza.app.yunzhan.R;
import com.aldeza.app.yunzhan.utils.QQInstance;
import com.aldeza.app.yunzhan.utils.ShareUtils;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WcStringUtils;
import com.aldeza.app.yunzhan.utils.WeiboInstance;
import com.aldeza.app.yunzhan.utils.WxInstance;
import com.aldeza.app.yunzhan.weibo.ShareCallback;

import java.util.concurrent.TimeUnit;

public class WcShareModule extends ReactContextBaseJavaModule {
    /**
     * Flag that init writes as "1" after every handle is created; a non-empty stored value makes
     * the constructor call init.
     */
    private static final String INTI_KEY = "init";
    private static final String INTI_FILE="share_init";
    /**
     * These three handles are static and shared by all instances; init replaces them on each call.
     */
    private static ReactApplicationContext reactContext;
    private static IWXAPI wxapi;
    private static Tencent tencentInstance;
    /**
     * Set by each share method before the parsing helpers run, because those helpers invoke it on
     * failure.
     */
    private Callback callback=null;
    /**
     * Listener passed to the QQ and Qzone share calls; activity results instead use
     * ShareUtils.getQQshareListener.
     */
    private static IUiListener qqShareListener;
    /**
     * Assigned in shareToWeibo and read by its background thread.
     */
    private IWBAPI iwbapi=null;

    public WcShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        try{
            if( WcStringUtils.isNotEmpty(WcStorageUtils.getString(INTI_KEY,INTI_FILE))){
                init();
            }
        }catch (Exception e){
        }
    }

    @Override
    public String getName() {
        return "WcShareModule";
    }

    /**
     * Each call registers another activity listener, so after repeated initShare calls one
     * activity result reaches several listeners. Exceptions reach the caller, and the flag is
     * saved only when every step before it succeeded.
     */
    private void init() throws Exception {

        BaseActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

            @Override
            public void onActivityResult(
                    Activity activity,
                    int requestCode,
                    int resultCode,
                    Intent intent) {
                if(intent!=null) {
                    // 10103 为QQ分享的请求码
                    if (requestCode == 10103) {
                        Tencent.onActivityResultData(requestCode, resultCode, intent, ShareUtils.getQQshareListener(reactContext));
                    } else {
                        // Weibo results are recognized by this action rather than by a request
                        // code, and they are handled with a fresh API from WeiboInstance.
                        if (intent.getAction()!=null && intent.getAction().equalsIgnoreCase("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")){
                            WeiboInstance weiboInstance =new WeiboInstance();
                            IWBAPI iwbapi =weiboInstance.getIWBAPI(reactContext);
                            if(iwbapi!=null){
                                iwbapi.doResultIntent(intent, new ShareCallback(reactContext));
                            }
                        }
                    }
                }
            }
        };
        reactContext.addActivityEventListener(mActivityEventListener);

        WxInstance wxInstance = new WxInstance();
        wxapi = wxInstance.getWxapi(reactContext);
        QQInstance qqInstance = new QQInstance();
        tencentInstance = qqInstance.getQQInstance(reactContext);
        qqShareListener = qqInstance.getQQShareListener(reactContext);
        WcStorageUtils.saveString(INTI_KEY,"1",INTI_FILE);
    }

    /**
     * The callback receives {"code":"OK"} or {"code":"FAIL","errorDetail":...}; a 350-character
     * message is cut to its first 200 characters.
     */
    @ReactMethod
    public void initShare(Callback callback) throws Exception {

        JSONObject jo=new JSONObject();
        jo.put("code","FAIL");
        try {
            init();
            jo.put("code", "OK");
        }catch (Exception e) {
            String msg=e.getMessage();
            if(msg!=null && msg.length()>200){
                msg=msg.substring(0,200);
            }
            jo.put("errorDetail",msg);
        }
        callback.invoke(jo.toJSONString());
    }

    @ReactMethod
    public void shareToQQ(String optionsJsonString, Callback callback) {
        this.callback=callback;
        // Returns without invoking the callback when there is no activity.
        if (getCurrentActivity() == null) {
            return;
        }
        final ShareUtils.ShareImageTextParam qqParam = getQQParamFromJsonString(optionsJsonString);
        if (qqParam == null) {
            return;
        }

        // The QQ share call is posted to the UI thread because React methods run on the bridge's
        // module thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareUtils.shareImageText2QQ(tencentInstance, qqParam, qqShareListener);
            }
        });
    }

    @ReactMethod
    public void shareToQZone(String optionsJsonString, Callback callback) {
        this.callback=callback;
        if (getCurrentActivity() == null) {
            return;
        }
        final ShareUtils.ShareImageTextParam qqParam = getQQParamFromJsonString(optionsJsonString);
        if (qqParam == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareUtils.shareImageText2Qzone(tencentInstance, qqParam, qqShareListener);
            }
        });
    }

    @ReactMethod
    public void shareToSession(String param, Callback callback) throws Exception {

        // The install check runs before the callback is stored, so this path shows only a toast.
        if(wxapi ==null || !wxapi.isWXAppInstalled()){
            Toast.makeText(reactContext,"您还没有安装微信",Toast.LENGTH_SHORT).show();
            return ;
        }
        this.callback=callback;
        if (getCurrentActivity() == null) {
            return;
        }

        ShareUtils.ShareImageTextParam qqParam = getQQParamFromJsonString(param);
        if (qqParam != null) {
            // 0 为分享到微信会话
            ShareUtils.shareWXWebpageObject2Wx(qqParam, SendMessageToWX.Req.WXSceneSession, wxapi);
        }
    }

    @ReactMethod
    public void shareToTimeline(String param, Callback callback)  {
        if(wxapi ==null || !wxapi.isWXAppInstalled()){
            Toast.makeText(reactContext,"您还没有安装微信",Toast.LENGTH_SHORT).show();
            return ;
        }
        this.callback=callback;
        if (getCurrentActivity() == null) {
            return;
        }

        ShareUtils.ShareImageTextParam qqParam = getQQParamFromJsonString(param);
        if (qqParam != null) {
            // 1 为分享到微信朋友圈
            ShareUtils.shareWXWebpageObject2Wx(qqParam, SendMessageToWX.Req.WXSceneTimeline, wxapi);
        }
    }

    @ReactMethod
    public void shareToWeb(String jsonParam, Callback callback) {
        if(wxapi ==null || !wxapi.isWXAppInstalled()){
            Toast.makeText(reactContext,"您还没有安装微信",Toast.LENGTH_SHORT).show();
            return ;
        }
        this.callback=callback;
        if (getCurrentActivity() == null) {
            return;
        }
        // A null result means getObjectFromJsonString has already invoked the callback.
        JSONObject jo = getObjectFromJsonString(jsonParam);
        if(jo==null){
            return ;
        }
        // A missing "url" key yields null here.
        String url = jo.getString("url");
        ShareUtils.shareWxWebpage2Wx(url, wxapi);
    }

    @ReactMethod
    public void shareToWeibo(String param, Callback callback)  {
         this.callback=callback;
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        JSONObject jo = getObjectFromJsonString(param);
        if(jo==null){
            return ;
        }
        WeiboInstance weiboInstance =new WeiboInstance();
        iwbapi =weiboInstance.getIWBAPI(reactContext);
        // Returns silently when the Weibo app is missing or no API handle could be made.
        if(iwbapi==null || !iwbapi.isWBAppInstalled()){
            return ;
        }
        // Runs on a new thread because the Glide get below blocks for up to 5 seconds.
        new Thread (() -> {
            // For title "A", description "B" and webpageUrl "u" the text is "A\nB\n#样例平台#\nu"; a
            // missing key adds the word "null" through string concatenation.
            String shareMsg=jo.getString("title")+"\n"+jo.getString("description")+"\n#样例平台#\n"+jo.getString("webpageUrl");
            Bitmap bitmap = null;
            try {
                String thumbImage= jo.getString("thumbImage");
                if(thumbImage!=null && thumbImage.length()>0) {
                    // Requests a 1024x1024 bitmap; a timeout or load failure throws and lands in
                    // the catch, which uses the launcher icon.
                    bitmap = Glide.with(currentActivity)
                            .asBitmap() //强制转换为 Bitmap
                            .load(thumbImage)
                            .placeholder(R.mipmap.ic_launcher)//加载中图片
                            .error(R.mipmap.ic_launcher)//加载失败图片
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit(1024, 1024)
                            .get(5, TimeUnit.SECONDS);
                }else {
                    // An empty or missing thumbImage also falls back to the launcher icon.
                    bitmap = BitmapFactory.decodeResource(currentActivity.getResources(), R.mipmap.ic_launcher);
                }
            } catch (Exception ex){
                bitmap = BitmapFactory.decodeResource(currentActivity.getResources(), R.mipmap.ic_launcher);
            }finally {
                // 初始化 WeiboMultiMessage 对象
                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                // 设置 ImageObject 对象，只分享一张图片
                ImageObject imageObject = new ImageObject();
                // The finally block builds and sends the message even when the catch path ran, so
                // a share is always attempted.
                imageObject.setImageData(bitmap);
                weiboMultiMessage.imageObject = imageObject;
                // 设置 TextObject 对象
                TextObject textObject = new TextObject();
                textObject.text = shareMsg;
                weiboMultiMessage.textObject = textObject;
                try {
                    iwbapi.shareMessage(currentActivity, weiboMultiMessage, false);
                }catch (Exception err){
                    // A send failure is only saved to storage under "weibo", with no callback or
                    // event.
                    WcStorageUtils.saveString("weibo",err.getMessage());
                }
            }
        }).start();

    }

    //获取json对象
    private JSONObject getObjectFromJsonString(String param){
        // Returns null for a null, empty or unparsable param after invoking the stored callback
        // with the JSON text of the failure. So every caller must set this.callback first, and
        // must not invoke it again on null.
        JSONObject result=new JSONObject();
        result.put("code","FAIL");
        if(param==null || param.length()<1){
            result.put("msg","PARAM iS NULL");
            callback.invoke(result.toJSONString());
            return null;
        }
        try {
            return  JSON.parseObject(param);
        }catch (Exception ex){
            result.put("msg","PARAM_ERROR");
            result.put("detail",ex.getMessage());
            callback.invoke(result.toJSONString());
            return null;
        }
    }
    /**
     * Requires a "title" key and takes description, webpageUrl and thumbImage only when present;
     * the app name falls back to the app_name string resource. A null return always means the
     * callback was invoked.
     */
    private ShareUtils.ShareImageTextParam getQQParamFromJsonString(String jsonString){
        JSONObject jsonObject = getObjectFromJsonString(jsonString);
        if( jsonObject==null ){
            return null;
        }
        ShareUtils.ShareImageTextParam param = new ShareUtils.ShareImageTextParam();
        JSONObject result=new JSONObject();
        result.put("code","FAIL");
        if( jsonObject.containsKey("title") ){
            param.setTitle(jsonObject.getString("title"));
        }else{
            result.put("msg","title is null");
            // Sends {"code":"FAIL","msg":"title is null"} through the stored callback.
            callback.invoke(result.toJSONString());
            return null;
        }
        if( jsonObject.containsKey("description") ){
            param.setDescription(jsonObject.getString("description"));
        }
        if( jsonObject.containsKey("webpageUrl") ){
            param.setWebpageUrl(jsonObject.getString("webpageUrl"));
        }
        if( jsonObject.containsKey("thumbImage") ){
            param.setThumbImage(jsonObject.getString("thumbImage"));
        }
        if( jsonObject.containsKey("shareToQqAppName") ){
            param.setShareBackToAppName(jsonObject.getString("shareToQqAppName"));
        }else{
            param.setShareBackToAppName(reactContext.getResources().getString(R.string.app_name));
        }
        param.setActivity( this.getCurrentActivity() );
        param.setContext( this.reactContext );
        return param;
    }
}
