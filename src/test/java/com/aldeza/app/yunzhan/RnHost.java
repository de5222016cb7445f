/*
 * Builds the app inside Robolectric for each test. It clears static singletons, starts the
 * launcher, and makes a context whose JS modules only record calls. Tests then call the modules
 * directly, feed activity results in, wait on the main looper, and read callback answers.
 */
package com.aldeza.app.yunzhan;

import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.soloader.SoLoader;
import com.aldeza.app.yunzhan.module.WcReactPackage;
import com.aldeza.app.yunzhan.utils.QQInstance;
import com.aldeza.app.yunzhan.utils.ShareUtils;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WeiboInstance;
import com.aldeza.app.yunzhan.utils.WxInstance;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays React Native's host for the tests: starts the app and its launcher (with
 * ShadowReactActivityDelegate in the test's config), builds a ReactApplicationContext whose
 * JS side records the events emitted to it, and takes the modules from MainApplication's own
 * packages, resumed with the launcher.
 */
public class RnHost {
    public final ActivityController<SplashActivity> controller;
    public final SplashActivity activity;
    public final ReactApplicationContext context;
    /**
     * Each entry holds the first two arguments of a JS module call joined by a space, such as an
     * event name and its data.
     */
    public final List<String> emitted = new ArrayList<>();
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public RnHost() {
        // Singletons of the program keep the context of an earlier test's application.
        reset(WcStorageUtils.class, "context");
        reset(com.aldeza.app.yunzhan.http.WcStorageUtils.class, "context");
        reset(WxInstance.class, "wxapi");
        reset(QQInstance.class, "tencentInstance");
        reset(WeiboInstance.class, "weiboInstance");
        reset(ShareUtils.class, "tencentInstance");
        // Test mode keeps SoLoader from loading native libraries, which the Robolectric JVM cannot
        // run.
        SoLoader.setInTestMode();
        // The contexts are set again to this test's application before the launcher is set up.
        WcStorageUtils.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        com.aldeza.app.yunzhan.http.WcStorageUtils.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        // setup runs create, start and resume, so the splash is shown and every step of the
        // launcher's onCreate has run.
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        activity = controller.get();
        context = new ReactApplicationContext(activity.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                    synchronized (emitted) {
                        emitted.add(args[0] + " " + args[1]);
                    }
                    return null;
                }));
            }
        };
        MainApplication app = (MainApplication) activity.getApplication();
        // getPackages is protected, so the packages are reached through the instance manager that
        // the host builds.
        for (ReactPackage p : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            if (p instanceof WcReactPackage) {
                for (NativeModule m : p.createNativeModules(context)) {
                    m.initialize();
                    modules.put(m.getName(), m);
                }
            }
        }
        // Marks the host as resumed with the launcher, so modules get a current activity and their
        // lifecycle listeners run.
        context.onHostResume(activity);
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        // The cast is unchecked: a wrong type shows up as a ClassCastException where the result is
        // assigned, and an unknown name gives null.
        return (T) modules.get(name);
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        // The result passes through the context to the activity event listeners that the modules
        // registered.
        context.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // Works only on static fields, because of the null target. A missing field fails the
            // test as an AssertionError.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper runs posted work, such as callbacks that a module posts,
            // between checks 20 ms apart.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A React Native callback that keeps what it was invoked with. */
    public static class Answer implements Callback {
        /**
         * The field is volatile so that a value written on another thread is seen by the test
         * thread that polls it.
         */
        public volatile Object[] args;

        @Override
        public void invoke(Object... args) {
            // As React Native's bridge does, refuse what it cannot hand to JavaScript.
            for (Object arg : args) {
                if (arg != null && !(arg instanceof String || arg instanceof Number || arg instanceof Boolean
                        || arg instanceof WritableMap || arg instanceof WritableArray)) {
                    throw new RuntimeException("Cannot convert argument of type " + arg.getClass());
                }
            }
            this.args = args;
        }

        public String text() {
            return args == null ? null : String.valueOf(args[0]);
        }
    }
}
