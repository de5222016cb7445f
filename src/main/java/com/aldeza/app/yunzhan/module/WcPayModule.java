/*
 * Bridges React Native JavaScript to the Alipay and WeChat payment SDKs. The WeChat API handle is
 * a static field shared by every instance, and it is rebuilt in the constructor when storage shows
 * an earlier successful init. Instances join a static list in initialize and leave it in
 * onCatalystInstanceDestroy. handleIntent passes an incoming Intent to the handle once per listed
 * module, and the SDK then calls onResp, which emits WechatPayEvent. Alipay payment runs payV2 on
 * a new thread and emits AliPayEvent, so the immediate callbacks report only setup, network or
 * validation failures.
 */
package com.aldeza.app.yunzhan.module;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.aldeza.app.yunzhan.utils.NetCheckUtil;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WcStringUtils;
import com.aldeza.app.yunzhan.utils.WxInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WcPayModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {
    /**
     * Storage file and key of the flag that initWxApi writes as "1" once a handle is obtained; any
     * non-empty stored value makes later constructors call initWxApi.
     */
    private static final String INTI_FILE = "wx_init";
    private static final String INTI_KEY = "init";
    /**
     * Modules that handleIntent dispatches to; entries are added in initialize and removed on
     * destroy.
     */
    private static ArrayList<WcPayModule> modules = new ArrayList<>();

    private static ReactApplicationContext reactContext ;
    /**
     * Static, so m.wxapi in handleIntent reads this same field for every module, and each module
     * becomes a separate response handler for one shared handle.
     */
    private static IWXAPI wxapi;
    /**
     * Latest callback from aliPay or wechatPay; validationPayParameter invokes it, so it must be
     * stored before validation runs.
     */
    private Callback callback=null;

    public WcPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        try{
            // Any exception here is swallowed, so constructing the module does not fail when
            // storage or SDK setup throws.
            if( WcStringUtils.isNotEmpty(WcStorageUtils.getString(INTI_KEY,INTI_FILE))){
                initWxApi();
            }
        }catch (Exception e){
        }
    }
    @Override
    public void initialize() {
        super.initialize();
        modules.add(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        try {
            if( wxapi != null){
                // Clearing the static field drops the handle for all instances, not only this one.
                wxapi = null;
            }
            modules.remove(this);
        }catch (Exception  e){

        }

    }

    /**
     * Static entry point for an Intent carrying a WeChat result; the SDK parses it and calls onReq
     * or onResp on the module passed as handler.
     */
    public static void handleIntent(Intent intent) {
        try {
            for (WcPayModule m: modules) {
                IWXAPI api = m.wxapi;
                if (api != null) api.handleIntent(intent,m);
            }
        }catch (Exception  e){

        }

    }
    @Override
    public String getName() {
        return "WcPayModule";
    }

    /**
     * Only Resources.NotFoundException is caught here, and it resets the handle; other exceptions
     * reach the caller.
     */
    public void initWxApi(){
        try {
            WxInstance wxInstance=new WxInstance();
            wxapi=wxInstance.getWxapi(reactContext);
            if(wxapi!=null){
                WcStorageUtils.saveString(INTI_KEY,"1",INTI_FILE);
            }
        }catch (Resources.NotFoundException e){
            wxapi=null;
        }
    }


    /**
     * The callback receives JSON text: {"code":"OK"} when a handle was obtained, otherwise
     * {"code":"FAIL"}.
     */
    @ReactMethod
    public void initWechatPay(Callback callback) throws Exception{
        initWxApi();
        JSONObject jo=new JSONObject();
        jo.put("code","FAIL");
        if(wxapi!=null){
            jo.put("code","OK");
        }
        callback.invoke(jo.toJSONString());
    }

    @ReactMethod
    public void addListener(String eventName) {
    }
    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    public void aliPay(String base64str, Callback callback) throws Exception {
        // Holds the decoded order string so the lambda below can read it on the payment thread.
        List<String> orderInfo = new ArrayList<>();
        this.callback=callback;
        JSONObject jo=new JSONObject();
        jo.put("code","FAIL");
        // The network check runs before decoding, so an offline device gets code FAIL with errMsg
        // and no decode attempt.
        if(!NetCheckUtil.checkNet(reactContext)){
            jo.put("errMsg","网络不可用");
            this.callback.invoke(jo.toJSONString());
            return;
        }
        try {
            byte[] in = android.util.Base64.decode(base64str, android.util.Base64.DEFAULT);
            // Decodes the bytes with the platform default charset.
            orderInfo.add(new String(in));
        }catch(Exception e){
            jo.put("msg","decode error");
            jo.put("errMsg",e.getMessage());
            this.callback.invoke(jo.toJSONString());
            return;
        }
        // payV2 blocks until the user finishes paying, so it runs off the bridge thread; its
        // result map is sent only as AliPayEvent and the callback is not invoked on this path.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(getCurrentActivity());
            Map<String, String> result = alipay.payV2(orderInfo.get(0), true);
            //发送AliPayEvent事件给JS调用程序
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("AliPayEvent", JSON.toJSONString(result));
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @ReactMethod
    public void wechatPay(String paramString, Callback callback) throws Exception {

        // Returns after a toast without invoking the callback.
        if(getCurrentActivity()==null){
            Toast.makeText(reactContext,"activity为空",Toast.LENGTH_SHORT).show();
            return;
        }
        this.callback=callback;
        if(!validationPayParameter(paramString)){
            return;
        }
        // The handle is rebuilt on each call; if it is still null, the method returns without any
        // callback or event.
        initWxApi();
        if (wxapi == null) {
            return ;
        }
        JSONObject jsonObject = JSON.parseObject(paramString);
        PayReq request = new PayReq();
        request.appId = jsonObject.getString("appid");
        request.partnerId = jsonObject.getString("mch_id");
        request.prepayId=jsonObject.getString("prepay_id");
        request.nonceStr = jsonObject.getString("nonce_str");

        String timeStamp = jsonObject.containsKey("time_stamp")?jsonObject.getString("time_stamp"):null;
        // A missing or empty time_stamp becomes the current Unix time in seconds, e.g.
        // 1700000000123 ms gives "1700000000".
        timeStamp = timeStamp==null || timeStamp.length()<1 ? (System.currentTimeMillis() / 1000L) + "" : timeStamp;
        request.timeStamp = timeStamp;
        String packageValue = jsonObject.containsKey("package_value")?jsonObject.getString("package_value"):null;
        packageValue=packageValue==null || packageValue.length()<1 ? "Sign=WXPay" : packageValue;
        request.packageValue = packageValue;
        request.sign = jsonObject.getString("sign");
        // The payment result arrives later through handleIntent and onResp as WechatPayEvent, not
        // through the stored callback.
        wxapi.sendReq(request);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
    //支付完成，发送WechatPayEvent事件到JS层
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // fastjson serializes the whole response object into the event payload.
            this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("WechatPayEvent", JSON.toJSONString(baseResp));
        }
    }
    /**
     * Checks only that each key is present, not its value, and reports the first missing one as a
     * plain string rather than JSON; a false return always means the callback was already invoked.
     */
    private boolean validationPayParameter(String jsonStr){
        if(jsonStr==null || jsonStr.length()<1){
            callback.invoke("支付参数为空");
            return false;
        }
        try {
            JSONObject jo = JSON.parseObject(jsonStr);
            if(!jo.containsKey("appid")){
                callback.invoke("缺少支付参数："+"appid");
                return false;
            }
            if(!jo.containsKey("mch_id")){
                callback.invoke("缺少支付参数："+"mch_id");
                return false;
            }
            if(!jo.containsKey("prepay_id")){
                callback.invoke("缺少支付参数："+"prepay_id");
                return false;
            }
            if(!jo.containsKey("nonce_str")){
                callback.invoke("缺少支付参数："+"nonce_str");
                return false;
            }
            if(!jo.containsKey("sign")){
                callback.invoke("缺少支付参数："+"sign");
                return false;
            }
        }catch(Exception e){
            callback.invoke("支付参数格式错误");
            return false;
        }
        return true;
    }

}
