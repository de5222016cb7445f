/*
 * Maps the permission types "file", "photo", "phone" and "camera" to Android runtime permission
 * lists and request codes, which are chosen once at class load from the SDK level.
 * initPermissionsUtils must run first, because the checks and requests read the static context and
 * activity it stores. check validates the type and sends "network" to NetCheckUtil. Every other
 * type goes to verifyPermissionOrAsk, which may raise the system dialog and record the request
 * time through WcStorageUtils. The remaining methods package permission states or failures for a
 * React Native callback.
 */
package com.aldeza.app.yunzhan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 权限工具类
 */

public class PermissionsUtils {

    /**
     * Also used as the SharedPreferences file name under which verifyPermissionOrAsk records
     * request times.
     */
    public static final String TAG = "PermissionsUtils";
    public static final String USEROPERATE = "userOperate";
    public static String PERMISSION_TYPE_FILE = "file";
    public static String PERMISSION_TYPE_PHOTO = "photo";
    public static String PERMISSION_TYPE_NETWORK = "network";
    public static String PERMISSION_TYPE_PHONE = "phone";
    public static String PERMISSION_TYPE_CAMERA = "camera";
    public static  List<String> validPermissonTypeList;
    /**
     * Request codes handed to ActivityCompat.requestPermissions, so the Activity's result callback
     * can tell which type a result belongs to; "network" has no code.
     */
    public static Map<String,Integer> permissionCode = new HashMap<>();
    /**
     * Permission lists per type, filled in the static block; "network" has no entry here.
     */
    public static Map<String, List<String>> permissionMap = new HashMap<>();
    private static Context context;
    private static Activity activity;

    private static final String E_NOT_PERMISSIONS = "E_NOT_PERMISSIONS";

    static{
        int androidSdkCode = Build.VERSION.SDK_INT;
        permissionCode.put(PERMISSION_TYPE_FILE, 1002);
        permissionCode.put(PERMISSION_TYPE_PHOTO, 1003);
        permissionCode.put(PERMISSION_TYPE_PHONE, 1004);
        permissionCode.put(PERMISSION_TYPE_CAMERA, 1005);

        permissionMap = new HashMap<>();
        // From API 33 (TIRAMISU) the broad storage permissions give way to the READ_MEDIA_* ones,
        // so "file" and "photo" share one media list and "camera" adds CAMERA to it.
        if(androidSdkCode >= Build.VERSION_CODES.TIRAMISU){
            permissionMap.put(PERMISSION_TYPE_FILE, Arrays.asList("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO"));
            permissionMap.put(PERMISSION_TYPE_PHOTO, Arrays.asList("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO"));
            permissionMap.put(PERMISSION_TYPE_CAMERA, Arrays.asList("android.permission.CAMERA", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES"));
        }else {
            permissionMap.put(PERMISSION_TYPE_FILE, Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            permissionMap.put(PERMISSION_TYPE_PHOTO, Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            permissionMap.put(PERMISSION_TYPE_CAMERA, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        permissionMap.put(PERMISSION_TYPE_PHONE, Arrays.asList(Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_WIFI_STATE));

        // Only gates which type strings are accepted; it is the one place "network" counts as
        // valid.
        validPermissonTypeList = new ArrayList<>();
        validPermissonTypeList.add(PERMISSION_TYPE_FILE);
        validPermissonTypeList.add(PERMISSION_TYPE_PHOTO);
        validPermissonTypeList.add(PERMISSION_TYPE_NETWORK);
        validPermissonTypeList.add(PERMISSION_TYPE_PHONE);
        validPermissonTypeList.add(PERMISSION_TYPE_CAMERA);
    }

    public static void initPermissionsUtils(Context context, Activity activity){
        PermissionsUtils.context = context;
        PermissionsUtils.activity = activity;
    }

    /**
     * Returns whether the type is granted, or for "network" whether the network is reachable; an
     * unknown or null type throws. With isAlert true a missing permission also raises the request,
     * but the result still reflects the state before the user answers.
     */
    public static boolean check(String type,Boolean isAlert){
        if(!validPermissonTypeList.contains(type)){
            throw new RuntimeException("The type  incorrect");
        }
        if(PERMISSION_TYPE_NETWORK.equals(type)){
            return NetCheckUtil.checkNet(context);
        }
        return verifyPermissionOrAsk(type,isAlert);
    }

    /**
     * Raises the dialog without checking current state; "network" passes validation but does
     * nothing. The outcome reaches the Activity's result callback under the code from
     * permissionCode.
     */
    public static void requestPermisson(String type){
        if(!validPermissonTypeList.contains(type)){
            throw new RuntimeException("The type incorrect");
        }

        if(!PERMISSION_TYPE_NETWORK.equals(type)) {
            String[] permissions = permissionMap.get(type).toArray(new String[0]);
            ActivityCompat.requestPermissions(activity, permissions, permissionCode.get(type));
        }
    }

    static public boolean verifyPermissionOrAsk(String permissionType, Boolean isAlert){
        List<String> permissionList = permissionMap.get(permissionType);
        Integer androidPermissionCode = permissionCode.get(permissionType);
        String[] permissions = permissionList.toArray(new String[0]);
        boolean isPermission = true;
        Iterator<String> iterator = permissionList.iterator();
        String permission;
        while (iterator.hasNext()){
            permission = iterator.next();
            if(ActivityCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED){
                isPermission = false;
                break;
            }
        }
        // Example: "camera" on API 33 with CAMERA granted but READ_MEDIA_AUDIO denied gives false.
        // With isAlert true, all three camera permissions are then requested under code 1005, and
        // the current epoch milliseconds are saved as a string under key "camera" in the
        // "PermissionsUtils" file.
        if(!isPermission && isAlert){
            ActivityCompat.requestPermissions(activity, permissions, androidPermissionCode);
            WcStorageUtils.saveString(permissionType,System.currentTimeMillis()+"",PermissionsUtils.TAG);
        }
        return isPermission;
    }

    /**
     * Holds the type plus each permission's checkSelfPermission value, 0 for granted and -1 for
     * denied, e.g. {"type":"photo","android.permission.READ_EXTERNAL_STORAGE":0,...} below API 33.
     */
    static public com.alibaba.fastjson.JSONObject permissionResult(String permissionType){
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("type",permissionType);

        List<String> permissionList = permissionMap.get(permissionType);

        for (String permission : permissionList) {
            data.put(permission,ActivityCompat.checkSelfPermission(context,permission));
        }
        return data;
    }
    static public void returnNotPermissions(Callback callback){

        com.alibaba.fastjson.JSONObject jsonParam = new com.alibaba.fastjson.JSONObject();
        jsonParam.put("code", "FAIL");
        jsonParam.put("msg",E_NOT_PERMISSIONS);
        callback.invoke(jsonParam.toJSONString());
    }

    static public void returnNotPermissions(Callback callback,Object debugInfo){
        com.alibaba.fastjson.JSONObject jsonParam = new com.alibaba.fastjson.JSONObject();
        jsonParam.put("code", "FAIL");
        jsonParam.put("msg",E_NOT_PERMISSIONS);
        // A null debugInfo leaves the key out, so the output matches the one-argument overload.
        if (debugInfo != null){
            jsonParam.put("debugInfo",debugInfo);
        }
        callback.invoke(jsonParam.toJSONString());
    }

    /**
     * Passes the Boolean itself rather than a JSON string.
     */
    public static  void returnFlag(Callback callback, Boolean flag){
        callback.invoke(flag);
    }
}
