/*
 * Starts the app. It gives React Native a host whose package list adds the app's own modules, and
 * at process start it hands the application to both storage helpers so that their static calls
 * have a context from then on.
 */
package com.aldeza.app.yunzhan;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.aldeza.app.yunzhan.module.WcReactPackage;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainReactPackage brings the standard modules, and WcReactPackage adds the six
            // modules of the app.
            return Arrays.asList(new MainReactPackage(), new WcReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WcStorageUtils.setContext(this);
        com.aldeza.app.yunzhan.http.WcStorageUtils.setContext(this);
    }
}
