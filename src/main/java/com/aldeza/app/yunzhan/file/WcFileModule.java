/*
 * Lets page script pick an image or a PDF from storage, or take a photo, and then process the
 * chosen file. wcFile stores the callback, upload URL and size limit in fields. It then goes
 * through fileTask and setPer, which either open the chooser at once or ask for permissions; in
 * the second case onRequestPermissionsResult opens it after the grant. selectStorageFile starts
 * the activity with request code 100, 200 or 300, and onActivityResult turns the result into a
 * File for doCallBack. Because the fields carry state across these callbacks, a second wcFile call
 * before a result arrives replaces the callback, URL and limit used for the first.
 */
package com.aldeza.app.yunzhan.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.aldeza.app.yunzhan.http.WcHttpUtils;
import com.aldeza.app.yunzhan.http.WcStringUtils;
import com.aldeza.app.yunzhan.utils.WcFileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义模块-文件操作
 * 1.选择本地文件
 * 2.拍照
 * 3.上传文件
 *
 */
public class WcFileModule extends WXModule {

    /**
     * Callback from the latest wcFile call; only the pdf upload path in doCallBack invokes it,
     * sometimes from a worker thread.
     */
    public JSCallback uploadCallback;
    /**
     * Output file for the camera, created in selectStorageFile and read back when request code 300
     * returns.
     */
    private File imageFile = null;
    private String uploadUrl = null;
    /**
     * URI handed to the camera as EXTRA_OUTPUT so the photo is written into imageFile.
     */
    private Uri imgUri = null;
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless this authority matches a
     * provider the app registers.
     */
    private String AUTHORITY = "com.aldeza.app.yunzhan.file.fileprovider";
    /**
     * Set by each branch of selectStorageFile: 1 for pdf, 0 for image and camera.
     */
    private int callbackType = 0;// 回调类型 0,读取文件转base64 1,上传文件到服务器，返回服务器接口信息
    /**
     * Limit in megabytes, checked in doCallBack; with 0, any non-empty file is rejected.
     */
    private int uploadFileSize = 0; // 上传文件大小
    @JSMethod(uiThread = true)
    public void printLog(String msg){
        Toast.makeText(mWXSDKInstance.getContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 文件二进制读取
     * @param type 读取类型 image,pdf,camera
     * @param uploadUrl 上传地址
     * @param uploadFileSize 上传文件大小上限(M)
     */
    @JSMethod(uiThread = true)
    public void wcFile(String type,String uploadUrl,int uploadFileSize,JSCallback callback){
        // These are stored before the permission flow because the result comes back later in other
        // callbacks, which read them from the fields.
        this.uploadCallback = callback;
        this.uploadUrl = uploadUrl;
        this.uploadFileSize = uploadFileSize;
        // Any other type string does nothing, and the callback is never invoked.
        if("image".equalsIgnoreCase(type) || "pdf".equalsIgnoreCase(type)){
            List<String> list = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            fileTask(list,type);
        }else if("camera".equalsIgnoreCase(type)){
            // The camera path also needs CAMERA, because setPer asks for exactly the permissions
            // in this list.
            List<String> list = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
            fileTask(list,type);
        }

    }

    /**
     * 选择文件
     * @param type
     */
    private void selectStorageFile(String type){
        // Request codes 100, 200 and 300 must match the branches in onActivityResult.
        if("image".equalsIgnoreCase(type)){
            callbackType = 0;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent,100);
        }else if("pdf".equalsIgnoreCase(type)){
            // Type 1 sends the file to the upload path in doCallBack instead of Base64 encoding.
            callbackType = 1;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent,200);
        }else if("camera".equalsIgnoreCase(type)){
            callbackType = 0;
            // The file is named by the current milliseconds in the external storage root, so each
            // shot gets a new name.
            imageFile = new File(Environment.getExternalStorageDirectory().getPath()+"/" + System.currentTimeMillis() + ".jpg");
            Toast.makeText(mWXSDKInstance.getContext(),"相机启动...",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), AUTHORITY, imageFile);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imgUri = Uri.fromFile(imageFile);
            }
            //指定照片输出路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent,300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice normally returns null data, which the null checks skip.
        // A cancelled camera is skipped by its resultCode.
        if (requestCode == 100) {
            // Errors from uri2File or doCallBack end up as a toast with the exception text, and
            // the callback is not invoked.
            try {
                if(data != null && data.getData() != null){
                    Uri uri = data.getData();
                    File file = WcFileUtils.uri2File(mWXSDKInstance.getContext(),uri);
                    String filename = null;
                    // If the name lookup fails, filename stays null and processing continues
                    // without it.
                    try {
                        filename = WcFileUtils.getFileName(mWXSDKInstance.getContext(),uri);
                    }catch (Exception e){}
                    doCallBack(file,filename);
                }
            } catch (Exception e) {
                Toast.makeText(mWXSDKInstance.getContext(), "读取图片出错："+e.toString(), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 200){
            try {
                if(data != null && data.getData() != null){
                    Uri uri = data.getData();
                    File file = WcFileUtils.uri2File(mWXSDKInstance.getContext(),uri);
                    String filename = null;
                    try {
                        filename = WcFileUtils.getFileName(mWXSDKInstance.getContext(),uri);
                    }catch (Exception e){}
                    doCallBack(file,filename);
                }
            } catch (Exception e) {
                Toast.makeText(mWXSDKInstance.getContext(), "读取pdf出错："+e.toString(), Toast.LENGTH_SHORT).show();
            }
        }else{
            try {
                // Other request codes fall through here and are ignored.
                if(requestCode == 300){
                    // 拍照后返回时
                    if(imageFile != null && resultCode == Activity.RESULT_OK){
                        // No filename is passed; the camera path sets callbackType 0, so the name
                        // is not used.
                        doCallBack(imageFile,null);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(mWXSDKInstance.getContext(), "拍照出错："+e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 任务处理
     * @param ps
     * @param type
     */
    private void fileTask(List<String> ps,String type){
        // A null or empty permission list does nothing.
        if(ps == null || ps.size() == 0){
            return;
        }

        // Before Android 6.0, permissions are granted at install, so the chooser opens without a
        // runtime check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            selectStorageFile(type);
        }else{
            setPer((Activity) mWXSDKInstance.getContext(),ps,type);
        }

    }

    /**
     * 安卓6.0
     * @param activity
     * @param ps 权限
     */
    private void setPer(Activity activity, List<String> ps,String type) {

        // Starting at 0, the value of PERMISSION_GRANTED, means a permission missing from ps
        // counts as granted.
        int isReadStorage = 0;
        int isWriteStorage = 0;
        if(ps.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
            isReadStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(ps.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            isWriteStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Request codes 1, 2 and 3 map back to image, pdf and camera in
        // onRequestPermissionsResult.
        if("image".equalsIgnoreCase(type)){
            if(isReadStorage == PackageManager.PERMISSION_GRANTED && isWriteStorage == PackageManager.PERMISSION_GRANTED){
                // 已有权限
                selectStorageFile(type);
            }else{
                //弹出对话框获得授权
                ActivityCompat.requestPermissions(activity, ps.toArray(new String[0]),1);
            }
        }else if("pdf".equalsIgnoreCase(type)){
            if(isReadStorage == PackageManager.PERMISSION_GRANTED && isWriteStorage == PackageManager.PERMISSION_GRANTED){
                // 已有权限
                selectStorageFile(type);
            }else{
                //弹出对话框获得授权
                ActivityCompat.requestPermissions(activity, ps.toArray(new String[0]),2);
            }
        }else if("camera".equalsIgnoreCase(type)){
            // CAMERA is checked whatever ps holds; setPer reaches this branch only for camera,
            // whose list includes it.
            int isCamera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if(isReadStorage == PackageManager.PERMISSION_GRANTED && isWriteStorage == PackageManager.PERMISSION_GRANTED && isCamera == PackageManager.PERMISSION_GRANTED){
                // 已有权限
                selectStorageFile(type);
            }else{
                //弹出对话框获得授权
                ActivityCompat.requestPermissions(activity, ps.toArray(new String[0]),3);
            }
        }

    }

    /**
     * 授权回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1, 2 and 3 are the ones setPer uses for image, pdf and camera. The chooser opens
        // only when every asked permission was granted.
        if (requestCode == 1) {
            // An interrupted request returns empty arrays, so the length check treats it as a
            // denial.
            if (permissions != null && permissions.length > 0 && isGranted(grantResults)) {
                selectStorageFile("image");
            } else {
                Toast.makeText(mWXSDKInstance.getContext(), "请完成对设备读写的授权", Toast.LENGTH_SHORT).show();
            }
        } else if(requestCode == 2){
            if (permissions != null && permissions.length > 0 && isGranted(grantResults)) {
                selectStorageFile("pdf");
            } else {
                Toast.makeText(mWXSDKInstance.getContext(), "请完成对设备读写的授权", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 3){
            if (permissions != null && permissions.length > 0 && isGranted(grantResults)) {
                selectStorageFile("camera");
            } else {
                Toast.makeText(mWXSDKInstance.getContext(), "请完成对设备读写和相机的授权", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 是否全部授权
     * @param grantResults
     * @return
     */
    private boolean isGranted(int[] grantResults){
        // An empty array returns true, so callers also check permissions.length.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 执行回调
     * @param file
     * @param filename
     */
    private void doCallBack(File file,String filename){
        // The limit is computed in int: 5 gives 5*1024*1024 = 5242880 bytes, while 2048 or more
        // wraps to a negative or zero bound and rejects every non-empty file. A null file gets the
        // same size message.
        if(file == null || file.length() > uploadFileSize * 1024 * 1024){
            Toast.makeText(mWXSDKInstance.getContext(), "上传文件不能超过" + uploadFileSize + "M", Toast.LENGTH_SHORT).show();
        }else{
            // The image and camera path encodes the file with WcFileUtils and shows the text only
            // in a toast.
            if(this.callbackType==0){
                try {
                    String fileBase64 = WcFileUtils.file2Base64(file);
                    Toast.makeText(mWXSDKInstance.getContext(), fileBase64, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(mWXSDKInstance.getContext(), "格式化文件异常", Toast.LENGTH_SHORT).show();
                }
            }else if(this.callbackType == 1){
                // 上传文件方式
                if(WcStringUtils.isNotEmpty(this.uploadUrl)){
                    //异步线程
                    try {
                        // The upload runs on a new thread because network calls on the main thread
                        // throw NetworkOnMainThreadException; the callback then fires from that
                        // thread with result and filename.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String responseBodyStr = WcHttpUtils.postFile(uploadUrl,file,filename);
                                    Map<String,Object> resp = new HashMap<>();
                                    resp.put("result",responseBodyStr);
                                    resp.put("filename",filename);
                                    uploadCallback.invoke(resp);
                                } catch (Exception e) {
                                    // On failure the callback gets a plain string instead of a
                                    // map, so script must handle both shapes.
                                    uploadCallback.invoke("文件上传异常，请稍后再试");
                                }
                            }
                        }).start();
                    }catch (Exception e){
                        // This catch covers only the creation and start of the thread, not the
                        // upload.
                        uploadCallback.invoke("文件上传出错，请稍后再试");
                    }
                }else{
                    // 上传地址不能为空
                    uploadCallback.invoke("上传地址不能为空");
                }

            }
        }
    }

}
