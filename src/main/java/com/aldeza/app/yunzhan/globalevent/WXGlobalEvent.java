/*
 * Fires the global event called name on the current Weex instance, with an empty parameter map, so
 * page listeners receive it.
 */
package com.aldeza.app.yunzhan.globalevent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * weex全局事件实现
 */
public class WXGlobalEvent extends WXModule {

    @JSMethod
    public void exe(String name,String url){
        Map<String, Object> params = new HashMap<>();
        mWXSDKInstance.fireGlobalEventCallback(name, params);
    }
}
