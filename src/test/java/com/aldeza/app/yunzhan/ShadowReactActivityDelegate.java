package com.aldeza.app.yunzhan;

import com.facebook.react.ReactActivityDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the part of React Native that loads the JS engine, which is native and cannot
 * load under Robolectric. The rest of the launcher runs as it is.
 */
@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {
    @Implementation
    protected void loadApp(String appKey) {
    }
}
