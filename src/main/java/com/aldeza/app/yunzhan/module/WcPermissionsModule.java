/*
 * Bridges permission queries from JavaScript to PermissionsUtils and replies through the callback
 * with a JSON string. check combines the live permission test with two stored records: the saved
 * permission data, and the user's recorded choice stored under the permission's request code. A
 * stored refusal overrides the live answer. requestPermisson only starts a request and reports
 * whether starting it threw.
 */
package com.aldeza.app.yunzhan.module;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.aldeza.app.yunzhan.utils.PermissionsUtils;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WcStringUtils;

public class WcPermissionsModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext reactContext;
    private static IWXAPI wxapi;

    public WcPermissionsModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "WcPermissionsModule";
    }

    /**
     * 检查权限
     * @param permisson // 检查的权限key
     * @param cb
     */
    @ReactMethod
    public void check(String permisson, Callback cb){
        JSONObject jsonObj = new JSONObject();
        try {
            // String.valueOf makes the result "true" or "false"; the stored-choice check below may
            // later replace it with "denied".
            Boolean isCheck = PermissionsUtils.check(permisson, false);
            jsonObj.put("result",String.valueOf(isCheck));
            JSONObject errObj = new JSONObject();
            if(!isCheck){
                //获取本地存储信息
                String data = WcStorageUtils.getString(permisson, "PermissionsUtils" );
                errObj.put("storagePermisson", data);
                //授权对象解析出的信息
                String permissonInfo = PermissionsUtils.permissionResult(permisson).toJSONString();
                errObj.put("grantedInfo", permissonInfo);
            }
            //获取用户授权信息
            String requestCode = String.valueOf(PermissionsUtils.permissionCode.get(permisson));
            String userOperate = WcStorageUtils.getString(requestCode, "userOperate");
            if (WcStringUtils.isNotEmpty(userOperate)){
                JSONObject data = JSONObject.parseObject(userOperate);
                errObj.put("userOperate", userOperate);
                // -1 拒绝
                if(data.containsKey("operate") && data.getIntValue("operate") == -1 ){
                    jsonObj.put("result","denied");
                }
            }
            jsonObj.put("debugInfo", errObj);
        }catch (Exception e){
            jsonObj.put("error", e.getMessage());
        }
        cb.invoke(jsonObj.toString());
    }

    /**
     * 请求权限
     * @param permisson
     * @param cb
     */
    @ReactMethod
    public void requestPermisson(String permisson, Callback cb){
        JSONObject jsonObj = new JSONObject();
        try {
            PermissionsUtils.requestPermisson(permisson);
            jsonObj.put("code","OK");
        }catch (Exception e){
            jsonObj.put("code","FAIL");
            jsonObj.put("error", e.getMessage());
        }
        cb.invoke(jsonObj.toString());
    }

}
