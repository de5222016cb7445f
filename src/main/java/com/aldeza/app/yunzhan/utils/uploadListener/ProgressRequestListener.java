/*
 * UI-facing callbacks for an upload request, covering progress, success, failure and cancel
 * events, plus storing and canceling the OkHttp Call that carries it.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

import okhttp3.Call;

/**
 * UI层的回调
 *
 */
public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
    void onSuccess(Object obj);
    void onFail(Exception e);
    void onCancel();
    void cancel();
    void setCall(Call call);
    Call getCall();
}
