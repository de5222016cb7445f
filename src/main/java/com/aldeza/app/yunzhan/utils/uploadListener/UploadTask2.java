/*
 * Starts an upload asynchronously through OkHttp and reports the outcome only through the
 * listener, then blocks the calling thread until the stored record for fileId shows the upload has
 * ended. Success passes the response body text to onSuccess, while a network error or a non-2xx
 * status goes to onFail. call() returns null on every path, so callers learn the result from the
 * listener or from storage.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UploadTask2 implements Callable<Object> {

    private OkHttpClient client;

    private Request request;

    private MyProgressListener progressListener;

    private String fileId;



    public UploadTask2(OkHttpClient client,Request request,MyProgressListener progressRequestListener,String fileId){
        this.client = client;
        this.request = request;
        this.progressListener = progressRequestListener;
        this.fileId = fileId;
    }
    @Override
    public Object call() throws Exception {

        final Call call = client.newCall(request);
        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    progressListener.onFail(e);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status is a failed upload.
                    if(!response.isSuccessful()){
                        // Closed before reporting because the body is never read on this path.
                        response.close();
                        progressListener.onFail(new IOException("HTTP " + response.code()));
                        return;
                    }
                    String str = response.body().string();

                    progressListener.onSuccess(str);

                }
            });


            long startTime = System.currentTimeMillis();
            // Polling every 100 ms gives at most about 1200 reads before the wait gives up after
            // 120000 ms.
            int timeout = 120000;//如果在2分钟内还没有结束就超时返回

            while ((System.currentTimeMillis()-startTime) < timeout){

                String key = "uploadFile_" + fileId;
                // The record is read under fileId with key "uploadFile_" plus fileId and must be
                // JSON with a status field to end the wait.
                String fileInfoStr = WcStorageUtils.getString(fileId, key);

                if(fileInfoStr != null && fileInfoStr.length() >0){

                    JSONObject fileInfo = JSON.parseObject(fileInfoStr);
                    if(fileInfo.containsKey("status")){
                        int status = fileInfo.getIntValue("status");
                        // 2 and 3 are the failure and completion codes UploadTask writes; any
                        // other status keeps the loop waiting.
                        if(status == 2 || status == 3){

                            return null;
                        }

                    }
                }
                Thread.sleep(100);
            }


        }catch (Exception e) {

        }


        // Reached on timeout, or after any parse error or interrupted sleep in the loop, which is
        // swallowed; the enqueued call is not canceled here.
        return null;
    }
}
