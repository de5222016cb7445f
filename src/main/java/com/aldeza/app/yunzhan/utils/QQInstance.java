/*
 * Lazily creates one Tencent SDK instance and one share listener, and every QQInstance object
 * shares both because the fields are static. getQQInstance calls init, which builds the instance
 * from the qq_share_app_id resource. init then also makes sure the listener exists.
 */
package com.aldeza.app.yunzhan.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.aldeza.app.yunzhan.BaseUiListener;
import com.aldeza.app.yunzhan.R;

/**
 * QQ初始化实体类
 */
public class QQInstance {
    private static Tencent tencentInstance;
    private static IUiListener qqShareListener;

    public QQInstance(){
    }

    public Tencent getQQInstance(Context context){
        if(tencentInstance != null){
            return tencentInstance;
        }
        init(context);
        return tencentInstance;
    }

    public IUiListener getQQShareListener(Context context){
        if(qqShareListener != null){
            return qqShareListener;
        }
        initQQshareListener(context);
        return qqShareListener;
    }

    private synchronized void init(Context context){
        if(tencentInstance == null){
            tencentInstance = Tencent.createInstance(context.getResources().getString(R.string.qq_share_app_id), context);
            Tencent.setIsPermissionGranted(true);
            // When QQ is not installed a toast is shown and the field is reset to null, so
            // getQQInstance returns null and the next call tries again.
            if (!tencentInstance.isQQInstalled(context)){
                Toast.makeText(context,"您还没有安装QQ",Toast.LENGTH_SHORT).show();
                tencentInstance = null;
            }
        }
        initQQshareListener(context);
    }

    /**
     * The context of the first call that builds the listener is the one kept; later calls ignore
     * theirs.
     */
    public synchronized void initQQshareListener(Context context){
        if(qqShareListener == null){
            if(context != null){
                qqShareListener = new BaseUiListener(context);
            }else{
                qqShareListener = new BaseUiListener();
            }
        }
    }
}
