/*
 * Lists the app's native modules for React Native. Each call builds six new module objects on the
 * given context, and the package offers no view managers. MainApplication returns the package from
 * getPackages.
 */
package com.aldeza.app.yunzhan.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules, handed to React Native by MainApplication.
 */
public class WcReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // JS finds these modules by name, not by their position in this list, and the tests check
        // for exactly these six names.
        return Arrays.asList(
                new WcFileModule(reactContext),
                new WcPayModule(reactContext),
                new WcPermissionsModule(reactContext),
                new WcRangersapplogModule(reactContext),
                new WcSensorModule(reactContext),
                new WcShareModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
