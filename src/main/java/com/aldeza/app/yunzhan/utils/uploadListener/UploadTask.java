/*
 * Uploads one file synchronously on the calling thread and records its state in storage under
 * fileId before and after the post. A record with status 1 and progress 0 is saved first, then the
 * post runs. On success the response, status 3 and progress 100 are saved and the response is
 * returned. Any exception instead saves the status-2 record built by errInfo and returns null, so
 * call() does not throw for upload errors.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldeza.app.yunzhan.module.WcFileModule;
import com.aldeza.app.yunzhan.utils.NetCheckUtil;
import com.aldeza.app.yunzhan.utils.WcHttpUtils;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

public class UploadTask implements Callable<Object> {
    private String url;
    private String fileId;
    private File file;
    private Context context;

    public UploadTask(String url, String fileId, File file, Context context) {
        this.url = url;
        this.fileId = fileId;
        this.file = file;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        JSONObject fileInfo;
        try {
            fileInfo = new JSONObject();
            fileInfo.put("status", 1);
            fileInfo.put("process", 0);
            fileInfo.put("uploadTime", System.currentTimeMillis());
            WcFileModule.saveOrUpdateStorage(this.fileId, fileInfo);
            String res = WcHttpUtils.postFileWithoutCallBack(this.url, null, this.file);
            try {
                JSONObject resObj = JSON.parseObject(res);
                // Re-serializes the response as compact JSON, then encodes it as Base64 with
                // newlines stripped so it is one stored string; if the text does not parse, the
                // raw response is kept.
                res = Base64.encodeToString(resObj.toJSONString().getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
            } catch (Exception e) {

            }
            // The same object is reused, so the uploadTime from the first save is kept in the
            // final record.
            fileInfo.put("webCallBack", res);
            fileInfo.put("status", 3);
            fileInfo.put("process", 100);
            WcFileModule.saveOrUpdateStorage(this.fileId, fileInfo);
            return res;
        } catch (Exception e) {
            WcFileModule.saveOrUpdateStorage(this.fileId, this.errInfo(e));
        }
        return null;
    }

    /**
     * Maps the exception to a status-2 record: timeouts and connection failures get fixed
     * messages. An unknown host gets a network-unavailable message only when NetCheckUtil reports
     * no network; otherwise it gets the exception's message and text.
     */
    private JSONObject errInfo(Exception e) {
        JSONObject result = new JSONObject();
        // 2:失败
        result.put("status", 2);
        if (e instanceof SocketTimeoutException) {
            result.put("errMsg", "请求超时");
        } else if (e instanceof ConnectException) {
            result.put("errMsg", "网络错误");
        } else if (e instanceof UnknownHostException) {
            if (!NetCheckUtil.checkNet(context)) {
                result.put("status", 2);
                result.put("errMsg", "网络不可用");
            } else {
                result.put("errMsg", e.getMessage());
                result.put("errObj", e.toString());
            }
        } else {
            result.put("errMsg", e.getMessage());
            result.put("errObj", e.toString());
        }
        return result;
    }
}
