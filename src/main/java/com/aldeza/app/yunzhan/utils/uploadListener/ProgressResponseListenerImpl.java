/*
 * Download progress listener whose single callback ignores every update it receives, so it can be
 * passed wherever one is required.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

/**
 * 下载监听实现类
 *
 */
public class ProgressResponseListenerImpl implements ProgressResponseListener {


    @Override
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
    }
}
