/*
 * Uploads one file and records its progress and outcome under its fileId through
 * WcFileModule.saveOrUpdateStorage. call() passes a listener to WcHttpUtils.postFileCallBack, and
 * the listener's callbacks write the records: status 1 with a percentage while sending, status 3
 * with the server reply on success, and status 2 with an error message on failure. call() then
 * polls every 100 ms and stops once the listener's call is canceled or 120 seconds have passed
 * since call() began, canceling the call itself in the latter case.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldeza.app.yunzhan.module.WcFileModule;
import com.aldeza.app.yunzhan.utils.WcHttpUtils;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Meant to be run as a Callable task; the result is always null, so callers read the outcome from
 * storage rather than from the Future.
 */
public class UploadTask3 implements Callable<Object> {
    private File file;
    private String fileId;
    private String url;

    public UploadTask3(String url, String fileId, File file) {
        this.url = url;
        this.fileId = fileId;
        this.file = file;
    }

    public Object call() throws Exception {
        long t1 = System.currentTimeMillis();
        try {
            UIProgressRequestListener listener = new UIProgressRequestListener() {
                public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
                    try {
                        // Multiplying before the integer division keeps the percentage exact, e.g.
                        // 512 of 2048 bytes gives 51200 / 2048 = 25. A contentLength of zero
                        // throws ArithmeticException, which the empty catch swallows, so no update
                        // is stored.
                        long process = (100 * bytesWrite)/ contentLength;
                        JSONObject obj = new JSONObject();
                        obj.put("fileId", fileId);
                        obj.put("type", "多线程");
                        obj.put("process", process);
                        obj.put("status", 1);
                        WcFileModule.saveOrUpdateStorage(fileId, obj);
                    } catch (Exception e) {
                    }
                }

                public void onUISuccess(Object databack) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", 3);
                        // A Response has its body serialized to JSON, while a String reply is
                        // Base64-encoded when it parses as JSON.
                        if (databack instanceof Response) {
                            String callback = JSON.toJSONString(((Response) databack).body());
                            obj.put("webCallBack", callback);
                        } else if (databack instanceof String) {
                            String callback;
                            try {
                                JSONObject object = JSON.parseObject(databack.toString());
                                // Base64.DEFAULT wraps lines, so the newlines are stripped to keep
                                // one line. A string that is not JSON is stored as-is.
                                callback = Base64.encodeToString(object.toJSONString().getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
                            } catch (Exception e) {
                                callback = databack.toString();
                            }
                            obj.put("webCallBack", callback);
                        }
                        WcFileModule.saveOrUpdateStorage(fileId, obj);
                    } catch (Exception e) {
                        // Any failure while building or storing the success record is stored
                        // instead as status 2 with the exception message.
                        JSONObject obj = new JSONObject();
                        obj.put("status", 2);
                        obj.put("errMsg", "onUISuccess未知异常：" + e.getMessage());
                        WcFileModule.saveOrUpdateStorage(fileId, obj);
                    }
                }

                public void onUICancel() {
                    try {
                        JSONObject obj = new JSONObject();
                        // Only errMsg is put here; no status field is written on cancel.
                        obj.put("errMsg", "已结束");
                        WcFileModule.saveOrUpdateStorage(fileId, obj);
                    } catch (Exception e) {
                        JSONObject errorObj = new JSONObject();
                        errorObj.put("status", 2);
                        errorObj.put("errMsg", "onUICancel未知异常：" + e.getMessage());
                        WcFileModule.saveOrUpdateStorage(fileId, errorObj);
                    }
                }

                public void onUIFail(Exception ex) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("status", 2);
                        // Timeouts and refused connections get fixed messages, and any other
                        // exception stores its own message.
                        if (ex instanceof SocketTimeoutException) {
                            obj.put("errMsg", "请求超时");
                        } else if (ex instanceof ConnectException) {
                            obj.put("errMsg", "网络错误");
                        } else {
                            obj.put("errMsg", ex.getMessage());
                        }
                        WcFileModule.saveOrUpdateStorage(fileId, obj);
                    } catch (Exception e) {
                        JSONObject errorObj = new JSONObject();
                        errorObj.put("status", 2);
                        // This fallback reports the original upload exception's message, not the
                        // one raised while storing.
                        errorObj.put("errMsg", "onUIFail未知异常：" + ex.getMessage());
                        WcFileModule.saveOrUpdateStorage(fileId, errorObj);
                    }
                }
            };
            WcHttpUtils.postFileCallBack(listener, url, null, file, null, null, null, null);
            while (true) {
                long t2 = System.currentTimeMillis();
                // The loop relies on the listener holding the call that postFileCallBack started;
                // any exception here ends the wait through the outer catch.
                if (listener.getCall().isCanceled()) {
                    break;
                } else if (t2 - t1 >= 120000) { //超时
                    listener.cancel();
                    break;
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are only printed, so a failed start also ends with null.
        return null;
    }
}
