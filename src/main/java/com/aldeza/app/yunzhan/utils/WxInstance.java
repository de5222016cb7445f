/*
 * Lazily creates one WeChat IWXAPI for the app id in string resources, kept in a static field
 * shared by every WxInstance; getWxapi returns it or runs init.
 */
package com.aldeza.app.yunzhan.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.aldeza.app.yunzhan.R;

/**
 * 微信api
 */
public class WxInstance {
    private  static IWXAPI wxapi;


    public WxInstance() {
    }

    /**
     * 拿到微信api
     */
    public IWXAPI getWxapi(Context context) {
        if(wxapi!=null){
            return wxapi;
        }
        init(context);
        return wxapi;
    }


    /**
     * 初始化微信api
     */
    private synchronized void init(Context context) {
        try {
            if (wxapi == null) {
                String appId = context.getResources().getString(R.string.wx_share_app_id);
                wxapi = WXAPIFactory.createWXAPI(context, appId, true);
                // When WeChat is not installed the user sees a toast and the field stays null, so
                // every later call retries and shows the toast again.
                if (!wxapi.isWXAppInstalled()) {
                    Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
                    wxapi = null;
                }

                if (wxapi != null) {
                    // 将应用的appId注册到微信
                    wxapi.registerApp(appId);
                }
            }
        }catch (Exception e){
            // Any exception, such as one from a null context, leaves the api null instead of
            // reaching the caller.
            wxapi=null;
        }
    }
}
