/*
 * Lazily creates one Weibo IWBAPI, kept in a static field shared by every WeiboInstance, and
 * registers it with the app key and redirect URL read from string resources. getIWBAPI returns the
 * cached object or runs init, which checks the field again inside its synchronized block.
 */
package com.aldeza.app.yunzhan.utils;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.aldeza.app.yunzhan.R;

public class WeiboInstance {

    private static IWBAPI weiboInstance;

    public WeiboInstance(){

    }

    public IWBAPI getIWBAPI(Context context){
        if(weiboInstance!=null){
            return weiboInstance;
        }
        init(context);
        return weiboInstance;
    }

    private synchronized void init(Context context) {
        // A null context leaves the field null, so getIWBAPI returns null and a later call tries
        // again.
        if(context==null || weiboInstance!=null){
            return;
        }
        String appKey= context.getResources().getString(R.string.weibo_app_key);
        String redirectUrl= context.getResources().getString(R.string.weibo_redirect_url);

        AuthInfo authInfo = new AuthInfo(context, appKey,redirectUrl,"");
        weiboInstance = WBAPIFactory.createWBAPI(context);
        if(weiboInstance!=null){
            weiboInstance.registerApp(context, authInfo, new SdkListener() {
                @Override
                public void onInitSuccess() {

                }

                @Override
                public void onInitFailure(Exception e) {
                    // A failed registration only stores the exception message through
                    // WcStorageUtils; the created instance stays cached.
                    WcStorageUtils.saveString("weibi_inin_error",e.getMessage());
                }
            });
        }
    }
}
