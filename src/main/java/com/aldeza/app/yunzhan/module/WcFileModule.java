/*
 * Exposes file picking, camera capture and upload to a React Native app, with results handed back
 * as JSON strings. selectedUpload copies its JSON options into instance fields, checks permissions
 * and starts a picker or camera activity, and the activity-result listener turns each returned
 * file into a JSON record. Each accepted file gets a fileId, its record is saved in local storage,
 * and it is uploaded either through a shared thread pool or through an okhttp progress callback.
 * Upload callbacks merge progress, success or failure into the same stored record, which JS then
 * polls with getProcess and getAttrInfo. selectedUpload must run first, because it sets the
 * callback, options and camera target that the result listener reads.
 */
package com.aldeza.app.yunzhan.module;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.aldeza.app.yunzhan.utils.NetCheckUtil;
import com.aldeza.app.yunzhan.utils.PermissionsUtils;
import com.aldeza.app.yunzhan.utils.WcFileUtils;
import com.aldeza.app.yunzhan.utils.WcHttpUtils;
import com.aldeza.app.yunzhan.utils.WcMemoryUtils;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WcStringUtils;
import com.aldeza.app.yunzhan.utils.uploadListener.MyProgressListener;
import com.aldeza.app.yunzhan.utils.uploadListener.UIProgressRequestListener;
import com.aldeza.app.yunzhan.utils.uploadListener.UploadTask;

import java.io.File;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Response;

/**
 * Options that selectedUpload sets stay in the instance fields until JS sends them again, so one
 * call's settings carry into later calls that leave those keys out.
 */
public class WcFileModule extends ReactContextBaseJavaModule {
  private final static String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private final static String E_IMAGE_SELECT_NO_FOUND = "E_IMAGE_SELECT_NO_FOUND";
  private final static String E_NOT_PERMISSIONS = "E_NOT_PERMISSIONS";
  private final static String E_OBJECT_SELECT_CODE = "E_OBJECT_SELECT_CODE";
  private final static String OBJECT_TYPE_IMAGE = "img";  //图片
  private final static String OBJECT_TYPE_FILE = "file"; //任意文件
  private final static String OBJECT_TYPE_CAMERA = "camera";
  private final static String OBJECT_TYPE_AUDIO = "audio";
  private final static String OBJECT_TYPE_VIDEO = "video";
  /**
   * The five request codes are consecutive, 60001 to 60005, and onActivityResult relies on that to
   * claim results by range; a new type needs a code inside that range.
   */
  private static final Integer OBJECT_TYPE_IMAGE_NUM = 60001;
  private static final Integer OBJECT_TYPE_FILE_NUM = 60002;
  private static final Integer OBJECT_TYPE_CAMERA_NUM = 60003;
  private static final Integer OBJECT_TYPE_AUDIO_NUM = 60004;
  private static final Integer OBJECT_TYPE_VIDEO_NUM = 60005;
  /**
   * The storage key for a file's status record is this prefix plus the fileId, and the fileId is
   * also passed as the first argument of WcStorageUtils.
   */
  public static final String UPLOAD_RESULT_FILE_NAME = "uploadFile_";
  private static final String UPLOAD_RESULT_THUMBNAIL_NAME = "thumbnail_";
  /**
   * The context is static so the static getCompletionService can show a Toast; each new module
   * instance overwrites it.
   */
  private static ReactApplicationContext reactContext;
  private Promise mPickerPromise;
  /**
   * A value of 1 routes uploads to uploadFile and also turns on the simulated progress in
   * getProcess; any other value uses uploadFile2.
   */
  private int uploadType = 2;  // 1-UploadTask线程池上传，2-okhttp回调上传
  private String uploadUrl;
  /**
   * validationSelectUploadParam caps this at 200 and ignores values below 1; getUriFromIntentData
   * trims picker results to it.
   */
  private int limitFileCount = 20;
  private Callback selectUploadCallback;
  public static Map<String, String> resultMap = new HashMap<>();
  private String request_obj_code = ""; //js端操作代码
  /**
   * js端可配置参数start
   */
  private String fileType = OBJECT_TYPE_IMAGE;
  /**
   * Size checks run only when this is above zero, so the default of -1 means no limit.
   */
  private long fileMaxSize = -1;
  /**
   * Only the value 1 adds EXTRA_ALLOW_MULTIPLE to the picker intent, and camera capture never
   * does.
   */
  private int isMult = 1; // 1-多选，2-一次一个
  /**
   * Stays null until a fileSuffix option parses; it is checked only for the "file" type.
   */
  private String[] fileSuffixs = null;
  /**
   * The camera target file and its URI are set in selectFile and read again in onActivityResult,
   * so they carry state between the two.
   */
  private File imageFile = null;
  private Uri imgUri = null;
  /**
   * The constructor replaces this value. FileProvider.getUriForFile throws when no provider
   * declares this authority, and selectFile catches that and reports the message.
   */
  private String AUTHORITY = "andorid.aldeza.com.myapplication.fileprovider";
  //缩略图相关
  private int tWidth = 56;  //缩略图宽
  private int tHeight = 76; //缩略图高
  private int tDpi = 50;  //缩略图dpi
  /**
   * For PDFs, 1 passes render mode 1 to getPdfAttr when memory allows; 2 always passes mode 2.
   * Other file types ignore it.
   */
  private int thumbnail = 2;  //1-pdf生成缩略图，2-选择源文件不生成缩略图
  private int maxPageSizeCount = 200; //获取pdf属性时的最大页面数
  /**
   * A PDF with more pages than this gets status 2; if the page count cannot be read, the file is
   * accepted.
   */
  private int pdfLimitPage = 200; //上传pdf页数上限
  /**
   * js端可配置参数end
   */

  public WcFileModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    // The listener field is already initialised here, because field initialisers run after
    // super(...) and before the rest of the constructor. Without this registration no picker or
    // camera result would reach the module.
    reactContext.addActivityEventListener(mActivityEventListener);
    AUTHORITY = "andorid.aldeza.yunzhan.com.myapplication.fileprovider";
  }

  @Override
  public String getName() {
    return "WcFileModule";
  }

  @ReactMethod
  public void test(Callback fn) {
    fn.invoke("Hello WcFileModule");
  }

  @ReactMethod
  public void checkNet(Callback fn) {
    fn.invoke(NetCheckUtil.checkNet(reactContext));
  }

  /**
   * 获取上传进度，通过本地化存储取值
   * @param fileId 保持唯一id
   * @param fn
   */
  @ReactMethod
  public void getProcess(String fileId, Callback fn) {
    // Returns null or an empty value when no record exists, for example when the fileId was never
    // produced by a selection.
    String str = WcStorageUtils.getString(fileId, UPLOAD_RESULT_FILE_NAME + fileId);
    /**
     * 数据中会有这么几个固定status值
     * 1-loading
     * 2-fail
     * 3-success，如果服务端没有返回值就代表函数执行成功，如果有返回值就base64返回
     * */
    if(uploadType == 1 && WcStringUtils.isNotEmpty(str)) {
      JSONObject r = JSON.parseObject(str);
      if(r.containsKey("status") && r.getIntValue("status") == 1) {
        //判断网络
        if(!NetCheckUtil.checkNet(reactContext)) {
          r.put("status", 2);
          r.put("errMsg","网络不可用");
          saveOrUpdateStorage(fileId, r);
          fn.invoke(r.toJSONString());
          return;
        }

        int process = 0;
        if(r.containsKey("process") ) {
          process = r.getIntValue("process");
        }

        long lastTime = 0;
        if(r.containsKey("lastTime")) {
          lastTime = r.getLongValue("lastTime");
        }

        //动态进度计算
        long uploadTime = 0;
        if(r.containsKey("uploadTime")) {
          uploadTime = r.getLongValue("uploadTime");
        }

        // An uploadTime of 0 means none was stored and the timeout is skipped. Otherwise, once
        // 120000 ms (two minutes) or more have passed, the record is marked failed and saved.
        long dis = System.currentTimeMillis() - uploadTime;
        if(uploadTime != 0 && dis >= 1000 * 60 * 2) {
          r.put("status", 2);
          r.put("errMsg","请求超时");
          saveOrUpdateStorage(fileId, r);
          fn.invoke(r.toJSONString());
          return;
        }

        long disTime = System.currentTimeMillis() - lastTime;
        // While progress is below 90, each poll at least one second after the last bump adds a
        // random 0 to 9; from 85 that can reach 94. Because lastTime defaults to 0, the first poll
        // always bumps. Real callbacks merge their own process value over this one.
        if(process < 90) {  //动态范围
          // 设置1s间隔
          if(disTime > 1000) {
            process += new Random().nextInt(10);
            r.put("process", process);
            r.put("lastTime", System.currentTimeMillis());
            saveOrUpdateStorage(fileId, r);
            fn.invoke(r.toJSONString());
            return;
          }
        }
      }
    }

    // Any record not handled above, including a null one, is passed to JS unchanged.
    fn.invoke(str);
  }

  @ReactMethod
  public void authorize(Callback fn) {
    if (getCurrentActivity() == null) {
      fn.invoke(E_ACTIVITY_DOES_NOT_EXIST);
      return;
    }

    // Only the file-permission state is reported, and the current activity must exist first.
    boolean r = PermissionsUtils.check(PermissionsUtils.PERMISSION_TYPE_FILE, false);
    fn.invoke(r);
  }

  /**
   * 获取文件属性信息，如果没有调用selectUpload上传接口，通过fileId获取不到
   * @param fileId
   * @param fn
   * */
  @ReactMethod
  public void getAttrInfo(String fileId, Callback fn) {
    JSONObject r = new JSONObject();
    r.put("code", "OK");
    r.put("msg", "SUCCESS");
    try {
      // The attribute record is written by saveAttrInfo during the activity result, under the
      // thumbnail prefix, so it is absent for files that failed before thumbnail handling.
      String attr = WcStorageUtils.getString(fileId, UPLOAD_RESULT_THUMBNAIL_NAME + fileId);
      if(WcStringUtils.isEmpty(attr)) {
        r.put("code", "FAIL");
        r.put("msg", "缩略图为空");
      } else {
        JSONObject jb = JSON.parseObject(attr);
        // On success the stored attributes go back as a nested object under "data", with code OK.
        r.put("data", jb);
      }
    } catch (Exception e) {
      r.put("code", "FAIL");
      r.put("msg", "异常：" + e.getMessage());
    }

    fn.invoke(r.toJSONString());
  }

  /**
   * 获取缩略图，如果没有调用selectUpload上传接口，通过fileId获取不到图片
   * @param fileId
   * @param fn
   * */
  @Deprecated
  @ReactMethod
  public void getThumbnail(String fileId, Callback fn) {
    JSONObject r = new JSONObject();
    r.put("code", "OK");
    r.put("msg", "SUCCESS");
    try {
      String attr = WcStorageUtils.getString(fileId, UPLOAD_RESULT_THUMBNAIL_NAME + fileId);
      if(WcStringUtils.isEmpty(attr)) {
        r.put("code", "FAIL");
        r.put("msg", "缩略图为空");
      } else {
        try {
          // Newer records are objects with a "thumbnail" field; if the stored text parses to
          // something other than an object, the cast fails and the raw string is returned as the
          // data.
          JSONObject jb = JSONObject.parseObject(attr);
          r.put("data", jb.getString("thumbnail"));
        } catch (ClassCastException e) {
          r.put("data", attr);
        }
      }
    } catch (Exception e) {
      r.put("code", "FAIL");
      r.put("msg", "异常：" + e.getMessage());
    }

    fn.invoke(r.toJSONString());
  }

  /**
   * @param param json参数，支持字段：type, uploadUrl, fileMaxSize, isMult, uploadType, limitFileCount, pdfLimitPage, fileSuffix, tWidth, tHeight, thumbnail
   * @param fn
   */
  @ReactMethod
  public void selectedUpload(String param, Callback fn) {
    // The callback is stored before validation so the activity-result listener can answer later.
    // Each call replaces it, so only the most recent caller receives picker results.
    selectUploadCallback = fn;
    // Besides checking the JSON, this call writes every recognised option into the instance
    // fields.
    JSONObject paramError = validationSelectUploadParam(param);
    if (paramError != null) {
      fn.invoke(paramError.toJSONString());
      return;
    }

    Activity currentActivity = getCurrentActivity();
    if (currentActivity == null) {
      JSONObject result = new JSONObject();
      result.put("code", "FAIL");
      result.put("msg", E_ACTIVITY_DOES_NOT_EXIST);
      fn.invoke(result.toJSONString());
      return;
    }

    // The type is matched without regard to case; an unknown type fails with E_OBJECT_SELECT_CODE
    // before any permission check.
    Integer requestType = OBJECT_TYPE_IMAGE_NUM; //type默认值
    if (OBJECT_TYPE_IMAGE.equalsIgnoreCase(fileType)) {
      requestType = OBJECT_TYPE_IMAGE_NUM;
    } else if (OBJECT_TYPE_FILE.equalsIgnoreCase(fileType)) {
      requestType = OBJECT_TYPE_FILE_NUM;
    } else if (OBJECT_TYPE_CAMERA.equalsIgnoreCase(fileType)) {
      requestType = OBJECT_TYPE_CAMERA_NUM;
    } else if (OBJECT_TYPE_AUDIO.equalsIgnoreCase(fileType)) {
      requestType = OBJECT_TYPE_AUDIO_NUM;
    } else if (OBJECT_TYPE_VIDEO.equalsIgnoreCase(fileType)) {
      requestType = OBJECT_TYPE_VIDEO_NUM;
    } else {
      JSONObject result = new JSONObject();
      result.put("code", "FAIL");
      result.put("msg", E_OBJECT_SELECT_CODE);
      fn.invoke(result.toJSONString());
      return;
    }

    //权限检测
    boolean check = checkPermisson(fileType);
    if (!check) {
      String permission_name = PermissionsUtils.PERMISSION_TYPE_FILE;
      String storagePermisson = WcStorageUtils.getString(permission_name, "PermissionsUtils");
      JSONObject grantedInfo = PermissionsUtils.permissionResult(permission_name);
      JSONObject r = new JSONObject();
      r.put("storagePermisson", storagePermisson);
      r.put("grantedInfo", grantedInfo);
      PermissionsUtils.returnNotPermissions(fn, r);
      return;
    }

    selectFile(currentActivity, requestType, this.isMult);
  }

  /**
   * 检测权限
   *
   * @return
   */
  private boolean checkPermisson(String fileType) {
    String permission_name = PermissionsUtils.PERMISSION_TYPE_FILE;
    // Camera capture needs the camera permission; every other type checks the file permission.
    if (OBJECT_TYPE_CAMERA.equalsIgnoreCase(fileType)) {
      permission_name = PermissionsUtils.PERMISSION_TYPE_CAMERA;
    }
    // A forced check is requested only when no earlier result is stored for that permission name.
    boolean needCheck = false;
    String storagePermisson = WcStorageUtils.getString(permission_name, "PermissionsUtils");
    if (WcStringUtils.isEmpty(storagePermisson)) {
      needCheck = true;
    }
    return PermissionsUtils.check(permission_name, needCheck);
  }

  /**
   * 校验上传参数
   *
   * @param param
   * @return 参数不是json对象时返回错误结果，否则返回null
   */
  private JSONObject validationSelectUploadParam(String param) {
    // The FAIL result is prepared up front so both parse-error paths can return it; "detail" is
    // set only when parsing threw.
    JSONObject result = new JSONObject();
    result.put("code", "FAIL");
    JSONObject js = null;
    try {
      js = JSON.parseObject(param);
    } catch (Exception e) {
      result.put("msg", "PARAM_ERROR");
      result.put("detail", e.getMessage());
    }
    // An empty param parses to null without throwing.
    if (js == null) {
      result.put("msg", "PARAM_ERROR");
      return result;
    }

    // Each key is applied only when present, so keys that are left out keep whatever earlier calls
    // set.
    if (js.containsKey("uploadUrl")) {
      uploadUrl = js.getString("uploadUrl");
    }

    if (js.containsKey("type")) {
      fileType = js.getString("type");
    }

    if (js.containsKey("fileMaxSize")) {
      fileMaxSize = js.getLong("fileMaxSize");
    }

    if (js.containsKey("isMult")) {
      isMult = js.getIntValue("isMult");
    }

    if (js.containsKey("uploadType")) {
      uploadType = js.getIntValue("uploadType");
    }

    if (js.containsKey("limitFileCount")) {
      // Examples: 50 is kept, 250 becomes 200, and 0 or -3 leave the previous limit in place.
      int limitFileCount = js.getIntValue("limitFileCount");
      if(limitFileCount >= 1 && limitFileCount <= 200) {
        //正常范围
        this.limitFileCount = limitFileCount;
      } else if(limitFileCount > 200) {
        this.limitFileCount = 200;
      }
    }

    // This value is stored without a range check.
    if (js.containsKey("pdfLimitPage")) {
      pdfLimitPage = js.getIntValue("pdfLimitPage");

    }

    //后缀校验
    if (js.containsKey("fileSuffix")) {
      // If parsing the suffix list throws, the previous fileSuffixs stays in effect.
      try {
        fileSuffixs = WcFileUtils.getFileSuffixFromStr(js.getString("fileSuffix"));
      } catch (Exception e) {

      }
    }

    // Widths outside 1 to 10800 and heights outside 1 to 19200 are ignored, and the previous size
    // stays.
    if (js.containsKey("tWidth")) {
      int tm = js.getIntValue("tWidth");
      if(tm > 0 && tm <= 10800) {
        //范围合法
        tWidth = tm;
      }
    }

    if (js.containsKey("tHeight")) {
      int tm = js.getIntValue("tHeight");
      if(tm > 0 && tm <= 19200) {
        //范围合法
        tHeight = tm;
      }
    }

    if (js.containsKey("thumbnail")) {
      int tm = js.getIntValue("thumbnail");
      if(tm == 1 || tm == 2) {
        //范围合法
        thumbnail = tm;
      }
    }
    // null means the options were accepted; the caller treats any non-null result as an error
    // reply.
    return null;
  }

  /**
   * 调用关联activity
   *
   * @param currentActivity
   * @param requestCode
   * @param isMutil
   */
  private void selectFile(Activity currentActivity, Integer requestCode, Integer isMutil) {
    Intent intent = null;
    // The image type uses ACTION_PICK, "file" uses GET_CONTENT for any openable type, and audio
    // and video use OPEN_DOCUMENT filtered by MIME type.
    if (OBJECT_TYPE_IMAGE_NUM.equals(requestCode)) {
      intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
    } else if (OBJECT_TYPE_FILE_NUM.equals(requestCode)) {
      intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
    } else if (OBJECT_TYPE_AUDIO_NUM.equals(requestCode)) {
      intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.setType("audio/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
    } else if (OBJECT_TYPE_VIDEO_NUM.equals(requestCode)) {
      intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.setType("video/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
    } else if (OBJECT_TYPE_CAMERA_NUM.equals(requestCode)) {
      try {
        // Each capture gets a new cache file named with the current time in milliseconds, so
        // successive photos do not overwrite each other.
        imageFile = new File(reactContext.getCacheDir() + "/" + System.currentTimeMillis() + ".jpg");
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //启动相机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          imgUri = FileProvider.getUriForFile(reactContext, AUTHORITY, imageFile);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
          imgUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri); //存放照片路径
      } catch (Exception e) {
        selectUploadCallback.invoke(e.getMessage());
        return;
      }
    } else {
      mPickerPromise.reject(E_IMAGE_SELECT_NO_FOUND, E_IMAGE_SELECT_NO_FOUND);
    }

    // Only pickers get the multiple-selection extra; camera capture always returns one image.
    if (!OBJECT_TYPE_CAMERA_NUM.equals(requestCode)) {
      //相机不能多选
      if (isMutil.equals(1)) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      }
    }

    // The request code also encodes the chosen type, and the result listener uses it to decide how
    // to process the reply.
    currentActivity.startActivityForResult(intent, requestCode);
  }

  /**
   * 截取文件，返回信息
   *
   * @param file
   * @return
   */
  private JSONObject getJSONObjectFromFile(File file) {
    JSONObject js = new JSONObject();
    // Empty files skip base64 encoding but still get path, size, name and suffix.
    long size = file.length();
    // The whole file is inlined as base64 only when no upload URL is set; with a URL the upload
    // carries the content instead. If encoding fails, a Toast is shown and the record has no
    // fileStream.
    if (size > 0 && WcStringUtils.isEmpty(uploadUrl)) {
      //没有上传路径时，返回文件流
      try {
        String base64Str = WcFileUtils.file2Base64(file);
        js.put("fileStream", base64Str);
      } catch (Exception e) {
        Toast.makeText(reactContext, "解析文件流内容异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
      }
    }

    js.put("path", file.getAbsolutePath());
    js.put("fileSize", String.valueOf(size));
    js.put("fileName", file.getName());
    js.put("fmt", WcFileUtils.getFileSuffix(file.getName()));
    return js;
  }

  /**
   * Activity返回事件，处理图片，文件，音频选择
   */
  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
      //只处理本模块发起的请求
      if (OBJECT_TYPE_IMAGE_NUM <= requestCode && requestCode <= OBJECT_TYPE_VIDEO_NUM) {
        JSONObject returnObj = new JSONObject();
        returnObj.put("code", "OK");
        returnObj.put("msg", "SUCCESS");
        JSONArray dataArray = new JSONArray();
        if (OBJECT_TYPE_CAMERA_NUM.equals(requestCode)) {  //相机获取图片
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            String path = imgUri.getEncodedPath();
            imageFile = new File(path);
          }

          if (imageFile == null) {
            JSONObject temp = new JSONObject();
            temp.put("status", 2);
            temp.put("errMsg", "文件为空");
            dataArray.add(temp);
          } else if (!imageFile.canRead()) {
            JSONObject temp = new JSONObject();
            temp.put("status", 2);
            temp.put("errMsg", "文件不可读");
            dataArray.add(temp);
          } else {
            JSONObject js = getJSONObjectFromFile(imageFile);
            String fileId = WcStringUtils.timeSerialNum(6);
            js.put("fileId", fileId);
            int status = 1;
            String errMsg = "";

            //文件大小校验
            if (status == 1 && fileMaxSize > 0 && imageFile.length() > fileMaxSize) {
              status = 2;
              errMsg = "文件大小超出限制";
            }

            // Unlike picked files, a photo without an upload URL is marked failed, even though its
            // base64 stream is already in the record.
            if (WcStringUtils.isEmpty(uploadUrl)) {
              status = 2;
              errMsg = "文件上传路径为空";
            }

            //必须在上面保存成功后再调用
            if (status == 1) {
              saveOrUpdateStorage(fileId, js);
              if (uploadType == 1) {
                uploadFile(imageFile, fileId, reactContext);
              } else {
                uploadFile2(imageFile, fileId, reactContext);
              }
            }

            //缩略图处理
            try {
              JSONObject attr = WcFileUtils.getImgAttr(imageFile.getPath(), tWidth, tHeight);
              saveAttrInfo(fileId, attr);
            } catch (Exception e) {
              js.put("thumbnailError", e.getMessage());
            }

            js.put("status", status);
            js.put("errMsg", errMsg);
            // Failed records are stored here; successful ones were stored before upload, so their
            // stored copy does not contain the status and errMsg added above.
            if (status != 1) {
              saveOrUpdateStorage(fileId, js);
            }
            dataArray.add(js);
          }
        } else {
          // A cancelled picker usually returns no data, and then no callback is invoked at all.
          if (data == null) {
            return;
          }

          List<Uri> uriList = getUriFromIntentData(data);
          if (uriList != null && uriList.size() > 0) {
            for (Uri uri : uriList) {
              // Each URI is resolved to a File through WcFileUtils, and the checks below run on
              // that file.
              File file = WcFileUtils.uri2File(getCurrentActivity(), reactContext, uri);
              JSONObject js = getJSONObjectFromFile(file);
              String fileId = WcStringUtils.timeSerialNum(6);
              js.put("fileId", fileId);

              int status = 1;
              String errMsg = "";
              String fileSuffix = WcFileUtils.getFileSuffix(file.getName());
              // The suffix whitelist applies only to the "file" type; image, audio and video
              // pickers already filter by MIME type.
              if (OBJECT_TYPE_FILE_NUM.equals(requestCode)) {
                boolean check = WcFileUtils.checkUploadFileSuffix(file.getName(), fileSuffixs);
                if (!check) {
                  status = 2;
                  errMsg = "文件类型不正确";
                }
              }

              //文件大小校验
              if (status == 1 && fileMaxSize > 0 && file.length() > fileMaxSize) {
                status = 2;
                errMsg = "文件大小超出限制";
              }

              // An unreadable file always fails, and this message replaces any earlier error.
              if (!file.canRead()) {
                status = 2;
                errMsg = "文件不可读";
              }

              //限制pdf最大页数
              if(status == 1 && fileSuffix.equalsIgnoreCase("pdf")) {
                try {
                  int pageCount = WcFileUtils.getPdfPageCount(reactContext, file);
                  if(pageCount > pdfLimitPage) {
                    status = 2;
                    errMsg = "页数超过最大限制";
                  }
                } catch (Exception e) {

                }
              }

              //必须在上面保存成功后再调用
              if (status == 1 && WcStringUtils.isNotEmpty(uploadUrl)) {
                saveOrUpdateStorage(fileId, js);
                if (uploadType == 1) {
                  uploadFile(file, fileId, reactContext);
                } else {
                  uploadFile2(file, fileId, reactContext);
                }
              }

              //缩略图处理
              if(status == 1 && file.canRead()) {
                try {
                  if(fileSuffix.equalsIgnoreCase("pdf")) {
                    if(thumbnail == 1) {
                      //pdf缩略图,先计算是否已经超出可用内存，必须判断，否则会出现内存不足引起的异常
                      long memorySize = new BigDecimal(file.length()).multiply(new BigDecimal(1.5)).longValue();
                      boolean result = WcMemoryUtils.isMemoryEnough(memorySize);
                      if(!result) {
                        //不做缩略图
                        JSONObject attr = WcFileUtils.getPdfAttr(reactContext, file,maxPageSizeCount, 2, tWidth, tHeight, tDpi);
                        saveAttrInfo(fileId, attr);
                        js.put("thumbnailError", "文件过大，获取缩略图可能会内存溢出，已经中断获取");
                      } else {
                        JSONObject attr = WcFileUtils.getPdfAttr(reactContext, file,maxPageSizeCount, 1, tWidth, tHeight, tDpi);
                        saveAttrInfo(fileId, attr);
                        js.put("thumbnailError", "false");
                      }
                    } else {
                      //2-不做缩略图
                      JSONObject attr = WcFileUtils.getPdfAttr(reactContext, file,maxPageSizeCount, 2, tWidth, tHeight, tDpi);
                      saveAttrInfo(fileId, attr);
                      js.put("thumbnailError", "false");
                    }
                  }
                } catch (Exception e) {
                  js.put("thumbnailError", e.getMessage());
                }

                // Image thumbnails are made separately from the PDF branch; an error here
                // overwrites any earlier thumbnailError.
                if(WcFileUtils.checkImgSuffix(file.getName())) {
                  //图片缩略图
                  try {
                    JSONObject attr = WcFileUtils.getImgAttr(file.getPath(), tWidth, tHeight);
                    saveAttrInfo(fileId, attr);
                    js.put("thumbnailError", "false");
                  } catch (Exception e) {
                    js.put("thumbnailError", e.getMessage());
                  }
                }

              }

              js.put("status", status);
              js.put("errMsg", errMsg);

              // Failed files are stored so that getProcess reports the failure for that fileId.
              if (status != 1) {
                saveOrUpdateStorage(fileId, js);
              }

              //这和就只是告诉j端，上传的各个json对象的返回结果
              dataArray.add(js);
            }
          }
        }

        returnObj.put("data", dataArray);
        // All files from one selection return together in a single callback, each with its own
        // fileId and status.
        selectUploadCallback.invoke(returnObj.toJSONString());
      }
    }
  };

  /**
   * 解析intentdata，构造uri集合
   *
   * @param data
   * @return
   */
  private List<Uri> getUriFromIntentData(Intent data) {
    List<Uri> uriList = new ArrayList<>();
    if (data == null) {
      return null;
    }

    // Multiple selection returns URIs in ClipData; a single pick returns one URI in getData.
    if (data.getClipData() != null) {
      ClipData clipData = data.getClipData();
      int size = clipData.getItemCount();
      for (int i = 0; i < size; i++) {
        ClipData.Item item = clipData.getItemAt(i);
        Uri uri = item.getUri();
        uriList.add(uri);
      }
    } else if (data.getData() != null) {
      uriList.add(data.getData());
    }

    //同时上传文件个数要进行限制
    if (uriList.size() > 0) {
      int uriSize = uriList.size();
      // Example: 25 selected URIs with a limit of 20 keep the first 20; subList is a view backed
      // by the original list.
      if (uriSize >= this.limitFileCount) {
        //大于可传输的数量
        uriList = uriList.subList(0, this.limitFileCount);
      }
    }

    return uriList;
  }

  /**
   * 上传文件功能函数
   *
   * @param file
   * @param fileId
   */
  private void upload(File file, String fileId) {
    // Records okhttp upload events for the fileId through postFileCallBack; if the call throws,
    // the exception is discarded and nothing is stored.
    try {
      WcHttpUtils.postFileCallBack(new UIProgressRequestListener() {

        @Override
        public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
          try {
            JSONObject js = new JSONObject();
            js.put("fileId", fileId);
            js.put("contentLength", contentLength);
            js.put("bytesWrite", bytesWrite);
            // Example: 512 of 2048 bytes gives 25; when contentLength is 0, process is -1.
            long process = contentLength != 0 ? (bytesWrite * 100 / contentLength) : -1;
            js.put("process", process);
            js.put("status", 1); //loading

            saveOrUpdateStorage(fileId, js);
          } catch (Exception e) {

          }
        }

        @Override
        public void onUISuccess(Object response) {
          JSONObject r = new JSONObject();
          r.put("status", 3);  //3-success，如果服务端没有返回值就代表函数执行成功，如果有返回值就base64返回
          // A Response body is stored through fastjson serialization, not as its text.
          if (response instanceof Response) {
            String result = JSON.toJSONString(((Response) response).body());
            r.put("webCallBack", result);
          } else if(response instanceof String) {
            String str = null;
            try {
              JSONObject js = JSON.parseObject(response.toString());
              str = js.toJSONString();
              byte[] bt = str.getBytes("UTF-8");
              str = android.util.Base64.encodeToString(bt, android.util.Base64.DEFAULT);
              str = str.replace("\n", "");
            } catch (Exception e){
              str = response.toString();
            }

            r.put("webCallBack", str);
          }

          saveOrUpdateStorage(fileId, r);
        }

        @Override
        public void onUICancel() {
          JSONObject r = new JSONObject();
          r.put("isCancel", 1);
          saveOrUpdateStorage(fileId, r);
        }

        @Override
        public void onUIFail(Exception e) {
          JSONObject r = new JSONObject();
          r.put("status", 2);
          // Timeouts and connection errors get fixed messages; any other exception stores its own
          // message.
          if (e instanceof SocketTimeoutException) {
            r.put("errMsg", "请求超时");
          } else if (e instanceof ConnectException) {
            r.put("errMsg", "网络错误");
          } else {
            r.put("errMsg", e.getMessage());
          }
          saveOrUpdateStorage(fileId, r);
        }
      }, uploadUrl, null, file, null, null, null, null);
    } catch (Exception e) {
    }
  }

  /**
   * The pool is shared by all module instances and created lazily on first use.
   */
  private static CompletionService<Object> service;

  /**
   * 获取线程池全局实例
   *
   * @return
   */
  public static CompletionService<Object> getCompletionService() {
    // Three fixed threads, all named upload_thread1, with up to 1024 queued tasks; when the queue
    // is full, AbortPolicy makes submit throw RejectedExecutionException. If creation fails, a
    // Toast is shown and null is returned.
    if (service == null) {
      try {
        int corePoolSize = 3;
        int maximumPoolSize = 3;
        long keepAliveTime = 3;
        BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(1024);
        ThreadFactory threadFactory = (Runnable r) -> new Thread(r, "upload_thread1");
        //ThreadPoolExecutor.AbortPolicy 超出处理策略，不执行
        service = new ExecutorCompletionService(new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
          TimeUnit.SECONDS, blockingQueue, threadFactory, new ThreadPoolExecutor.AbortPolicy()));
      } catch (Exception e) {
        Toast.makeText(reactContext, "创建线程池异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
      }
    }

    return service;
  }

  /**
   * 合并更新本地存储对象
   *
   * @param fileId
   * @param obj
   */
  public static void saveOrUpdateStorage(String fileId, JSONObject obj) {
    // The new values are merged over the stored ones, so matching keys are replaced and others
    // kept. Example: {status:1, process:40} merged with {status:3} gives {status:3, process:40}.
    String name = UPLOAD_RESULT_FILE_NAME + fileId;
    String str = WcStorageUtils.getString(fileId, name);
    if (WcStringUtils.isEmpty(str)) {
      //本地存储不存在
      WcStorageUtils.saveString(fileId, JSON.toJSONString(obj), name);
    } else {
      //本地存储存在
      JSONObject jobj = JSON.parseObject(str);
      jobj.putAll(obj);
      WcStorageUtils.saveString(fileId, JSON.toJSONString(jobj), name);
    }
  }

  /**
   * 保存文件属性
   *
   * @param fileId
   * @param attrInfo
   */
  private void saveAttrInfo(String fileId, JSONObject attrInfo) {
    // Unlike the status record, the attribute record is replaced whole on every save and never
    // merged.
    String name = UPLOAD_RESULT_THUMBNAIL_NAME + fileId;
    String str = WcStorageUtils.getString(fileId, name);

    if (WcStringUtils.isEmpty(str)) {
      //本地存储不存在
      WcStorageUtils.saveString(fileId, attrInfo.toString(), name);
    } else {
      WcStorageUtils.saveString(fileId, attrInfo.toString(), name);
    }
  }

  /**
   * android java 实现文件上传
   *
   * @param file
   * @param fileId
   * @param context
   */
  private void uploadFile(File file, String fileId, Context context) {
    // The task is only submitted here; its outcome is not read, so UploadTask must write its own
    // results to storage.
    UploadTask uploadTask = new UploadTask(uploadUrl, fileId, file, context);
    CompletionService<Object> service = getCompletionService();
    service.submit(uploadTask);
  }

  /**
   * Uploads through WcHttpUtils.postFileWithCallBack and writes progress, success and failure into
   * the file's status record.
   */
  private void uploadFile2(File file, String fileId, Context context) {
    try {
      MyProgressListener myProgressListener = new MyProgressListener() {
        @Override
        public void onProgress(long currentBytes, long contentLength, boolean done) {
          JSONObject js = new JSONObject();
          js.put("fileId", fileId);
          // The "uploadFile2" key marks records written by this path.
          js.put("uploadFile2", "uploadFile2");
          js.put("contentLength", contentLength);
          js.put("bytesWrite", currentBytes);
          long process = contentLength != 0 ? (currentBytes * 100 / contentLength) : -1;
          js.put("process", process);
          js.put("status", 1); //loading
          saveOrUpdateStorage(fileId, js);
        }

        @Override
        public void onSuccess(Object response) {
          JSONObject r = new JSONObject();
          r.put("status", 3);
          if (response instanceof Response) {
            String result = JSON.toJSONString(((Response) response).body());
            r.put("webCallBack", result);
          } else if(response instanceof String) {
            String str = null;
            try {
              JSONObject js = JSON.parseObject(response.toString());
              str = js.toJSONString();
              byte[] bt = str.getBytes("UTF-8");
              str = android.util.Base64.encodeToString(bt, android.util.Base64.DEFAULT);
              str = str.replace("\n", "");
            } catch (Exception e){
              str = response.toString();
            }

            r.put("webCallBack", str);
          }
          saveOrUpdateStorage(fileId, r);
        }

        @Override
        public void onFail(Exception e) {
          JSONObject r = new JSONObject();
          r.put("status", 2);
          if (e instanceof SocketTimeoutException) {
            r.put("errMsg", "请求超时");
          } else if (e instanceof ConnectException) {
            r.put("errMsg", "网络错误");
          } else {
            // For an unknown host, the network-unavailable message is used only when the device is
            // offline; otherwise the exception message is stored.
            if (e instanceof UnknownHostException) {
              boolean check = NetCheckUtil.checkNet(context);
              if (!check) {
                r.put("status", 2);
                r.put("errMsg", "网络不可用");
              }
            } else if(e instanceof SSLException) {
              //重试机制判断
              String name = UPLOAD_RESULT_FILE_NAME + fileId;
              String str = WcStorageUtils.getString(fileId, name);
              if(!JSON.parseObject(str).containsKey("retry")) {
                //没有重试字段，只重试一次
                JSONObject temp = new JSONObject();
                temp.put("retry", 1);
                saveOrUpdateStorage(fileId, temp);
                uploadFile2(file, fileId, context);

                //结束当前
                return;
              }
            }
            if (!r.containsKey("errMsg")) {
              r.put("errMsg", e.getMessage());
            }
          }
          saveOrUpdateStorage(fileId, r);
        }
      };

      // The fileId is passed along as well as the listener, so each request is tied to its stored
      // record.
      WcHttpUtils.postFileWithCallBack(uploadUrl, null, file, myProgressListener, fileId);
    } catch (Exception e) {
      //异常处理：上传未能开始，记为失败
      JSONObject r = new JSONObject();
      r.put("status", 2);
      r.put("errMsg", e.getMessage());
      saveOrUpdateStorage(fileId, r);
    }
  }
}
