/*
 * Exposes get and set to Weex JavaScript, reading and writing strings in the WcStorageUtils
 * default file. Neither method returns anything to the script; each only shows a short Toast with
 * the value read or saved, or an error message if the storage call throws.
 */
package com.aldeza.app.yunzhan.http;

import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * weex本地存储模块
 */
public class WxStoreModule extends WXModule {

    @JSMethod
    public void get(String key) {
        try {

            // A missing key reads as "" rather than throwing.
            String result = WcStorageUtils.getString(key);
            Toast.makeText(mWXSDKInstance.getContext(), "获取数据:" + result,
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Toast.makeText(mWXSDKInstance.getContext(), "获取数据异常",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @JSMethod()
    public void set(String key, String value) {
        try {
            String result = WcStorageUtils.saveString(key, value);
            Toast.makeText(mWXSDKInstance.getContext(), "保存数据:" + result,
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Toast.makeText(mWXSDKInstance.getContext(), "保存数据异常",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
