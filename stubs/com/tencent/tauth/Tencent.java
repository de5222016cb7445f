/*
 * Stand-in for the QQ open SDK's Tencent class (the SDK is not served by a package registry).
 * It asks the package manager whether QQ is installed, starts QQ's share activity for result
 * with the share parameters under request code 10103, and hands QQ's answer to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.SHARE_TO_QZONE";
    public static final int REQUEST_SHARE = 10103;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QQ, params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QZONE, params);
    }

    private void share(Activity activity, String action, Bundle params) {
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * QQ answers RESULT_OK with "result" "complete", or "error" with "errorCode" and "errorMsg";
     * anything else is a cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return false;
        }
        String result = data == null ? null : data.getStringExtra("result");
        if (resultCode == Activity.RESULT_OK && "complete".equals(result)) {
            listener.onComplete(data.getStringExtra("response"));
        } else if (resultCode == Activity.RESULT_OK && "error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra("errorCode", -1), data.getStringExtra("errorMsg"), null));
        } else {
            listener.onCancel();
        }
        return true;
    }
}
