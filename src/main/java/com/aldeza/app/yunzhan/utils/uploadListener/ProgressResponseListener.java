/*
 * Callback contract that receives byte counts while a response body is being read.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

/**
 * 下载监听
 *
 */
public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
