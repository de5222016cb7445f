/*
 * Checks the launcher and the module package under Robolectric. The splash stays up until React
 * Native's ready listeners fire or a context already exists. The package gives six named modules,
 * pause and resume reach the app log SDK, and a refused permission is stored and then read back as
 * denied.
 */
package com.aldeza.app.yunzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.bytedance.applog.AppLog;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.aldeza.app.yunzhan.module.WcPermissionsModule;
import com.aldeza.app.yunzhan.utils.PermissionsUtils;
import com.aldeza.app.yunzhan.utils.WcMemoryUtils;
import com.aldeza.app.yunzhan.utils.WcRangersapplogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class StartTest {

    @Test
    public void theLauncherShowsTheSplashUntilReactNativeHasLoaded() throws Exception {
        RnHost host = new RnHost();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // WcMemoryUtils.init, called from onCreate, has filled the TOTAL entry.
        assertTrue(WcMemoryUtils.map.containsKey(WcMemoryUtils.TOTAL));
        // The file permission is not granted at this point.
        assertFalse(PermissionsUtils.check(PermissionsUtils.PERMISSION_TYPE_FILE, false));

        ReactInstanceManager manager = ((MainApplication) host.activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // React Native calls these listeners when its context is ready; calling them by hand here
        // plays that moment.
        Field listeners = ReactInstanceManager.class.getDeclaredField("mReactInstanceEventListeners");
        listeners.setAccessible(true);
        for (Object listener : (Collection<?>) listeners.get(manager)) {
            ((ReactInstanceEventListener) listener).onReactContextInitialized(host.context);
        }
        assertFalse(splash.isShowing());
    }

    @Test
    public void aLauncherMadeAgainAfterReactNativeHasLoadedHidesItsSplash() throws Exception {
        RnHost host = new RnHost();
        ReactInstanceManager manager = ((MainApplication) host.activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        // Setting the current context makes the recreated launcher find React Native already
        // loaded.
        current.set(manager, host.context);
        Dialog first = ShadowDialog.getLatestDialog();
        host.controller.recreate();
        // Recreating the launcher shows a new splash, which its onCreate hides at once.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theAppHandsReactNativeItsSixModules() {
        RnHost host = new RnHost();
        // The names are compared as a set, so the order of the package's list does not matter.
        assertEquals(new HashSet<>(Arrays.asList("WcFileModule", "WcPayModule", "WcPermissionsModule",
                "WcRangersapplogModule", "WcSensorModule", "WcShareModule")), host.modules.keySet());
    }

    @Test
    public void pauseAndResumeReachApplog() {
        RnHost host = new RnHost();
        // The log SDK is set up first, so that the pause and resume calls the launcher forwards
        // have something to reach.
        WcRangersapplogUtils.init(host.activity);
        host.controller.pause();
        assertFalse(AppLog.isResumed());
        host.controller.resume();
        assertTrue(AppLog.isResumed());
    }

    @Test
    public void aRefusedPermissionIsReportedAsDenied() {
        RnHost host = new RnHost();
        WcPermissionsModule module = host.module("WcPermissionsModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.requestPermisson("camera", answer);
        assertEquals("OK", JSON.parseObject(answer.text()).getString("code"));
        // The camera is requested under request code 1005, the same key that the answer is stored
        // under.
        assertEquals(1005, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.CAMERA", shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);

        module.check("camera", answer);
        // Before any answer is recorded, check reports false rather than denied.
        assertEquals("false", JSON.parseObject(answer.text()).getString("result"));
        // A single denied result makes operate min(0, -1) = -1, which is saved as {"operate":-1}
        // under "1005" in the userOperate space.
        host.activity.onRequestPermissionsResult(1005, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        module.check("camera", answer);
        assertEquals("denied", JSON.parseObject(answer.text()).getString("result"));
    }
}
