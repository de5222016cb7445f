/*
 * Builds the reply maps used by the bridge: code "OK" or "FAIL", a msg, and optional data.
 * LinkedHashMap keeps insertion order, so serialized replies list code, then msg, then data.
 */
package com.aldeza.app.yunzhan.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口响应返回工具类
 */

public class ResponseUtils {


    /**
     * 成功响应
     * @return
     */
    public static Map<String,String> ofSuccess(){
        Map<String,String> map = new LinkedHashMap<>();
        map.put("code","OK");
        map.put("msg", "操作成功");
        return map;
    }

    /**
     * Same content as ofSuccess, but typed Map<String,Object> so callers can add non-string values
     * afterward.
     */
    public static Map<String,Object> ofSuccessData(){
        Map<String,Object> map = new LinkedHashMap<>();
        map.put("code","OK");
        map.put("msg", "操作成功");
        return map;
    }

    public static Map<String,Object> ofSuccessData(Object data){
        Map<String,Object> map = new LinkedHashMap<>();
        map.put("code","OK");
        map.put("msg", "操作成功");
        map.put("data", data);
        return map;
    }

    public static Map<String,String> ofFail(){
        Map<String,String> map = new LinkedHashMap<>();
        map.put("code","FAIL");
        map.put("msg","操作失败");
        return map;
    }

    public static Map<String,String> ofFail(String msg){
        Map<String,String> map = new LinkedHashMap<>();
        map.put("code","FAIL");
        // When WcStringUtils.isNotEmpty rejects msg, the default failure text is used, so msg is
        // always present.
        if(WcStringUtils.isNotEmpty(msg)){
            map.put("msg", msg);
        }else{
            map.put("msg", "操作失败");
        }
        return map;
    }

}
