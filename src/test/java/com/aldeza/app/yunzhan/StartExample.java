/*
 * Runs the app's start path once and prints what it sees: the launcher's class, the name of each
 * module, and the first callback answer of each chosen method, which is found by reflection.
 */
package com.aldeza.app.yunzhan;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * The start command of the README: Robolectric starts MainApplication and the launcher, then
 * this does React Native's part and calls a few module methods, printing their answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        RnHost host = new RnHost();
        System.out.println("Launcher started: " + host.activity.getClass().getSimpleName());
        for (NativeModule module : host.modules.values()) {
            System.out.println("Module from MainApplication's package: " + module.getName());
        }
        // Each call passes only string arguments plus a trailing callback, so a method that takes
        // other types cannot be reached this way.
        call(host, "WcFileModule", "test");
        call(host, "WcFileModule", "checkNet");
        call(host, "WcFileModule", "authorize");
        call(host, "WcPermissionsModule", "check", "network");
        call(host, "WcSensorModule", "checkInit");
        call(host, "WcRangersapplogModule", "checkInit");
        call(host, "WcShareModule", "initShare");
        call(host, "WcPayModule", "initWechatPay");
    }

    private static void call(RnHost host, String module, String method, String... args) throws Exception {
        Object target = host.modules.get(module);
        // The last slot holds the callback, so check("network") is looked up as check(String,
        // Callback). The method must be public and have exactly that signature.
        Object[] values = new Object[args.length + 1];
        Class<?>[] types = new Class<?>[args.length + 1];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i];
            types[i] = String.class;
        }
        RnHost.Answer answer = new RnHost.Answer();
        values[args.length] = answer;
        types[args.length] = com.facebook.react.bridge.Callback.class;
        Method m = target.getClass().getMethod(method, types);
        m.invoke(target, values);
        // Prints null when the method did not call back before it returned.
        System.out.println(module + "." + method + " -> " + answer.text());
    }
}
