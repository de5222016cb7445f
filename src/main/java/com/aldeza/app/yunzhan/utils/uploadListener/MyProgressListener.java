/*
 * Callback contract for one upload: byte progress, the final success result, or the failure.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

public interface MyProgressListener {
    public void onSuccess(Object obj);
    public void onFail(Exception e);
    public void onProgress(long progress, long total, boolean done);
}
