/*
 * Wraps the AppLog analytics SDK: init configures and starts it and sets isInit, and the pause,
 * resume and event methods do nothing until that flag is true, so calls made before init are
 * dropped rather than queued.
 */
package com.aldeza.app.yunzhan.utils;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class WcRangersapplogUtils {

    public static boolean isInit = false;

    public static void init(Context context){
        final InitConfig config = new InitConfig("YOUR_APP_ID", "bytedance");
        config.setUriConfig(0);
        //关闭播放事件
        config.setEnablePlay(false);
        //开启AB实验
        config.setAbEnable(true);
        //自动启动
        config.setAutoStart(true);
        AppLog.init(context,config);
        isInit = true;
    }

    /**
     * Unlike the other methods, this one does not check isInit and always passes the map to
     * AppLog.
     */
    public static void setHeaderInfo(HashMap<String, Object> headerInfo){
        AppLog.setHeaderInfo(headerInfo);
    }

    //记录时长
    public static void onPause(Context context){
        if(isInit) {
            AppLog.onPause(context);
        }
    }

    //记录时长
    public static void onResume(Context context){
        if(isInit) {
            AppLog.onResume(context);
        }
    }

    /**
     * 上报自定义事件
     */
    public static void customProperties(String customProperties, JSONObject mapData){
        if(isInit) {
            AppLog.onEventV3(customProperties, mapData);
        }
    }

}
