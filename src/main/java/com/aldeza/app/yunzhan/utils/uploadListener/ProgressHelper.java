package com.aldeza.app.yunzhan.utils.uploadListener;

import okhttp3.RequestBody;

/**
 * 进度回调辅助类
 */
public class ProgressHelper {

    /**
     * Wraps the body so that the listener's onRequestProgress gets the bytes written, the total
     * and whether all are written.
     */
    public static RequestBody addProgressRequestListener(RequestBody requestBody, final ProgressRequestListener listener) {
        return new MyProgressRequestBody(requestBody, new MyProgressListener() {
            @Override
            public void onSuccess(Object obj) {
                listener.onSuccess(obj);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onProgress(long progress, long total, boolean done) {
                listener.onRequestProgress(progress, total, done);
            }
        });
    }
}
