/*
 * Reports the outcome of a Weibo share, whether success, failure with the SDK's error message, or
 * cancellation, as a short toast on the given context plus an info log under the tag "WEIBO".
 */
package com.aldeza.app.yunzhan.weibo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class ShareCallback implements WbShareCallback {

    private Context context;

    public ShareCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete() {
        Toast.makeText(this.context, "分享成功", Toast.LENGTH_SHORT).show();
        Log.i("WEIBO", "分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(this.context, "分享失败:"+uiError.errorMessage, Toast.LENGTH_SHORT).show();
        Log.i("WEIBO", "分享失败:"+uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        Toast.makeText(this.context, "分享取消", Toast.LENGTH_SHORT).show();
        Log.i("WEIBO", "分享取消");
    }
}
