/*
 * Exposes Sensors Data analytics to JavaScript: initialization with an install event, a stored
 * init marker, super properties and event tracking. Each method replies once through the callback
 * with a JSON string of code and msg, and exceptions inside the try become a FAIL reply. checkInit
 * reads the marker that initSensor saves under INIT_KEY in the "SENSOR" storage file. That key
 * text is the same as in the app log module, but the file is different, so the two markers stay
 * separate.
 */
package com.aldeza.app.yunzhan.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.aldeza.app.yunzhan.utils.WcSensorsUtils;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WcStringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class WcSensorModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext reactContext;
    public static final String INTI_FILE = "SENSOR";
    public static final String INTI_KEY = "INIT_KEY";

    public WcSensorModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "WcSensorModule";
    }

    /**
     * 检查是否已初始化
     * @param cb
     */
    @ReactMethod
    public void checkInit(Callback cb){
        JSONObject result = new JSONObject();
        // This read sits outside the try, so a storage failure here escapes before cb is invoked.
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
    public void initSensor(Callback cb){
        JSONObject result = new JSONObject();
        try {
            // The install event is tracked only after the SDK is initialized, and the marker is
            // saved only after both calls return. A throw from either call leaves checkInit
            // reporting "0".
            WcSensorsUtils.initSensors(reactContext);
            WcSensorsUtils.trackAppInstall(reactContext);
            result.put("code","OK");
            result.put("msg","操作成功");
            WcStorageUtils.saveString(INTI_KEY,"init_sensor",INTI_FILE);
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(result.toJSONString());
    }
    /**
     * 设置超级属性
     * @param jsonStr
     * @param cb
     */
    @ReactMethod
    public void registerSuperProperties(String jsonStr, Callback cb){
        Map<String,Object> result = new LinkedHashMap<>();
        try {
            // org.json throws JSONException on malformed text, which gives a FAIL reply before
            // anything is registered.
            org.json.JSONObject params = new org.json.JSONObject(jsonStr);
            SensorsDataAPI.sharedInstance().registerSuperProperties(params);
            result.put("code","OK");
            result.put("msg","操作成功");
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
        }
        cb.invoke(JSON.toJSONString(result));
    }

    /**
     * track神策事件
     * @param eventName 事件名称
     * @param jsonStr 事件属性
     * @param cb
     */
    @ReactMethod
    public void track(String eventName, String jsonStr, Callback cb){
        Map<String,Object> result = new LinkedHashMap<>();
        try {
            org.json.JSONObject params = new org.json.JSONObject(jsonStr);
            SensorsDataAPI.sharedInstance().track(eventName, params);
            result.put("code","OK");
            result.put("msg","操作成功");
        }catch (Exception err){
            result.put("code","FAIL");
            result.put("msg",err.getMessage());
            // err.toString() includes the exception class name, so the reply still shows what
            // failed when getMessage() is null.
            result.put("errObj",err.toString());
        }
        cb.invoke(JSON.toJSONString(result));
    }

}
