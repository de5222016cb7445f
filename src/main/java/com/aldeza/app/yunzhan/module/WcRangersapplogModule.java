/*
 * Exposes the app log SDK to JavaScript through six bridge methods: initialization, a stored init
 * marker, common header parameters, custom events, and register and purchase game events. Each
 * method answers once through its callback with a JSON string holding code "OK" or "FAIL" and msg.
 * Exceptions inside the try become a FAIL reply. checkInit only reads the marker that
 * initRangersapplog writes under INIT_KEY in the "RANGERSAPPLOG" storage file, so it reflects that
 * stored marker rather than the SDK's state in this process.
 */
package com.aldeza.app.yunzhan.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.GameReportHelper;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.aldeza.app.yunzhan.utils.WcRangersapplogUtils;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WcStringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WcRangersapplogModule extends ReactContextBaseJavaModule {
    /**
     * This field is static and is replaced each time a module is constructed, so initRangersapplog
     * hands the SDK the context of the most recently built instance.
     */
    private static ReactApplicationContext reactContext;
    public static final String INTI_FILE = "RANGERSAPPLOG";
    public static final String INTI_KEY = "INIT_KEY";

    public WcRangersapplogModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "WcRangersapplogModule";
    }

    /**
     * 检查是否已初始化
     * @param cb
     */
    @ReactMethod
    public void checkInit(Callback cb){
        JSONObject result = new JSONObject();
        // This read sits outside the try, so a storage failure here escapes without cb being
        // invoked.
        String initMk = WcStorageUtils.getString(INTI_KEY, INTI_FILE);
        try {
            JSONObject data = new JSONObject();
            if(WcStringUtils.isEmpty(initMk)){
                data.put("init", "0");
            }else{
                data.put("init", "1");
            }
            result.put("data",data);
            result.put("code","OK");
            result.put("msg","操作成功");
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(result.toJSONString());
    }
    /**
     * 初始化
     * @param cb
     */
    @ReactMethod
    public void initRangersapplog(Callback cb){
        JSONObject result = new JSONObject();
        try {
            WcRangersapplogUtils.init(reactContext);
            result.put("code","OK");
            result.put("msg","操作成功");
            // The marker is saved only after init returns without throwing; if init throws, the
            // marker stays unset and checkInit keeps reporting "0". If the save itself throws, the
            // catch overwrites code and msg with the FAIL values.
            WcStorageUtils.saveString(INTI_KEY,"init_rangersapplog",INTI_FILE);
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(result.toJSONString());
    }
    /**
     * 设置公共参数
     * @param jsonStr
     * @param cb
     */
    @ReactMethod
    public void setHeaderInfo(String jsonStr, Callback cb){
        Map<String,Object> result = new LinkedHashMap<>();
        try {
            //jsonStr转MAP
            HashMap<String ,Object> params = JSONObject.parseObject(jsonStr,HashMap.class);
            WcRangersapplogUtils.setHeaderInfo(params);
            result.put("code","OK");
            result.put("msg","操作成功");
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(JSON.toJSONString(result));
    }
    /**
     * 自定义事件属性
     * @param eventName
     * @param jsonStr
     * @param cb
     */
    @ReactMethod
    public void customProperties(String eventName, String jsonStr, Callback cb){
        Map<String,Object> result = new LinkedHashMap<>();
        try {
            //jsonStr转JSONObject
            org.json.JSONObject params = new org.json.JSONObject(jsonStr);
            WcRangersapplogUtils.customProperties(eventName, params); //上报事件
            result.put("code","OK");
            result.put("msg","操作成功");
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(JSON.toJSONString(result));
    }

    /**
     * 上报注册事件
     * @param jsonStr {type:'',successFlag:true}
     * @param cb
     */
    @ReactMethod
    public void onEventRegister(String jsonStr, Callback cb){
        Map<String,Object> result = new LinkedHashMap<>();
        try {
            JSONObject params = JSONObject.parseObject(jsonStr);
            GameReportHelper.onEventRegister(params.getString("type") , params.getBoolean("successFlag"));
            result.put("code","OK");
            result.put("msg","操作成功");
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(JSON.toJSONString(result));
    }
    @ReactMethod
    public void onEventPurchase(String jsonStr, Callback cb){
        Map<String,Object> result = new LinkedHashMap<>();
        try {
            JSONObject params = JSONObject.parseObject(jsonStr);
            // getIntValue turns a missing or null goodCount or prices into 0, so a purchase
            // without those fields is reported with zero count and price instead of failing.
            // Missing string fields come through as null.
            GameReportHelper.onEventPurchase(
                params.getString("goodType"),
                params.getString("goodName"),
                params.getString("goodId"),
                params.getIntValue("goodCount"),
                params.getString("payType"),
                params.getString("currencyType"),
                params.getBoolean("successFlag"),
                params.getIntValue("prices")
            );
            result.put("code","OK");
            result.put("msg","操作成功");
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(JSON.toJSONString(result));
    }

}
