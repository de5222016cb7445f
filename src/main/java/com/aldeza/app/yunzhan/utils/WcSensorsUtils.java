/*
 * Starts the Sensors Analytics SDK with a receiving address from string resources, turns on
 * automatic tracking of app start, app end, clicks and screen views, and registers platform and
 * product name as super properties. trackAppInstall relies on the instance that initSensors
 * started through sharedInstance.
 */
package com.aldeza.app.yunzhan.utils;

import android.content.Context;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.aldeza.app.yunzhan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策埋点
 */
public class WcSensorsUtils {

    public static void initSensors(Context context) {

        String webUrl = context.getResources().getString(R.string.sensors_web_url);

        // 初始化配置SDK数据接收地址
        SAConfigOptions configOptions = new SAConfigOptions(webUrl);
        // 开启AutoTrack
        configOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START
                | SensorsAnalyticsAutoTrackEventType.APP_END
                | SensorsAnalyticsAutoTrackEventType.APP_CLICK
                | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN);
        // 设置打印日志
        configOptions.enableLog(true);
        // 初始化SDK
        SensorsDataAPI.startWithConfigOptions(context, configOptions);

        // 设置神策公共属性
        try {
            JSONObject properties = new JSONObject();
            properties.put("platform_type", "Android");
            properties.put("product_name", "云展网");  // 应用名称
            // Super properties are attached to every event the SDK sends after this, so these two
            // are set once at start-up.
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            Toast.makeText(context, "设置神策公共属性异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void trackAppInstall(Context context) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", context.getResources().getString(R.string.sensors_install_channel));
            // 追踪App首次安装，并设置激活事件的属性
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {

        }
    }


}
