package com.aldeza.app.yunzhan;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Reports each QQ share result as a log line tagged "QQ", and as a toast when it has a context.
 */
public class BaseUiListener implements IUiListener {

    private Context context;

    public BaseUiListener() {
    }

    public BaseUiListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        report("分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        report("分享失败:" + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        report("分享取消");
    }

    private void report(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        Log.i("QQ", msg);
    }
}
