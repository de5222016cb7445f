package com.aldeza.app.yunzhan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取手机内存情况的
 */
public class WcMemoryUtils {

    //内存参数
    public static Map<String,Long> map = new HashMap<>();

    /**
     * Keys into map. Values are in bytes.
     */
    public static final String ALLOCATION = "ALLOCATION";//已申请总内存
    public static final String FREE = "FREE";//已申请未使用内存
    public static final String FREE_TOTAL = "FREETOTAL";//已申请可用总内存
    public static final String TOTAL = "TOTAL";//应用可用总内存


    /**
     * 获取系统内存信息
     * @param activity
     * @return
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Activity activity){
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * 获取各内存数据
     * @param activity
     */
    public static void init(Activity activity){
        // TOTAL holds the most memory the app's heap may grow to. init must run before refreshFree
        // or isMemoryEnough, which read it.
        map.put(TOTAL,Runtime.getRuntime().maxMemory());
        refreshFree();
    }

    /**
     * 刷新各内存数据
     */
    public static void refreshFree(){
        long allocation = Runtime.getRuntime().totalMemory();//已申请总内存
        map.put(ALLOCATION,allocation);
        long free = Runtime.getRuntime().freeMemory();//已申请未使用内存
        map.put(FREE,free);
        // Example: TOTAL 200 MB, allocated 64 MB, free 16 MB gives 200 - 64 + 16 = 152 MB.
        long freeTotal = map.get(TOTAL)-allocation+free;
        map.put(FREE_TOTAL,freeTotal);
    }

    /**
     * 是否能够加载指定内存的数据
     * @return
     */
    public static boolean isMemoryEnough(long load){
        refreshFree();
        // FREE_TOTAL, the memory still available to the app, is used. Example: FREE_TOTAL 100 MB
        // and load 90 MB give false, since 90 MB is not greater than 100 - 10.
        if((map.get(FREE_TOTAL)-10*1024*1024) > load){//为应用预留10MB
            return true;
        }else{
            return false;
        }
    }

}
