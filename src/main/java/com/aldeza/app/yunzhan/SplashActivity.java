package com.aldeza.app.yunzhan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.aldeza.app.yunzhan.utils.PermissionsUtils;
import com.aldeza.app.yunzhan.utils.WcMemoryUtils;
import com.aldeza.app.yunzhan.utils.WcRangersapplogUtils;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;

/**
 * The launcher. It shows the splash until React Native has loaded the app.
 */
public class SplashActivity extends ReactActivity {
    /**
     * Read by the root ShareUtils for the Weex share module.
     */
    public static Context context;
    public static Activity activity;

    @Override
    protected String getMainComponentName() {
        return "yunzhan";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        PermissionsUtils.initPermissionsUtils(this, this);
        WcMemoryUtils.init(this);
        getReactInstanceManager().addReactInstanceEventListener(reactContext -> SplashScreen.hide(this));
        // A launcher made again finds React Native loaded, and the listener is not called again.
        if (getReactInstanceManager().getCurrentReactContext() != null) {
            SplashScreen.hide(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WcRangersapplogUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WcRangersapplogUtils.onPause(this);
    }

    /**
     * Records the user's answer under the request code in the userOperate space, which
     * WcPermissionsModule.check reads: -1 when refused, 0 when granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        int operate = 0;
        for (int result : grantResults) {
            operate = Math.min(operate, result);
        }
        WcStorageUtils.saveString(String.valueOf(requestCode), "{\"operate\":" + operate + "}", PermissionsUtils.USEROPERATE);
    }
}
