/*
 * Robolectric tests of WcPermissionsModule. They check the JSON it answers for a known permission
 * group before and after the permissions are granted, and its error answers for an unknown type.
 */
package com.aldeza.app.yunzhan.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldeza.app.yunzhan.RnHost;
import com.aldeza.app.yunzhan.ShadowReactActivityDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class WcPermissionsModuleTest {

    @Test
    public void checkAnswersTheGrantWithDebugInfo() {
        RnHost host = new RnHost();
        WcPermissionsModule module = host.module("WcPermissionsModule");
        RnHost.Answer answer = new RnHost.Answer();
        // With nothing granted, result is the string "false". debugInfo.grantedInfo is itself a
        // JSON string holding the type and each permission's state; -1 is
        // PackageManager.PERMISSION_DENIED.
        module.check("phone", answer);
        JSONObject reply = JSON.parseObject(answer.text());
        assertEquals("false", reply.getString("result"));
        JSONObject granted = JSON.parseObject(reply.getJSONObject("debugInfo").getString("grantedInfo"));
        assertEquals("phone", granted.getString("type"));
        assertEquals(-1, granted.getIntValue("android.permission.READ_PHONE_STATE"));

        // Granting both the phone-state and wifi-state permissions turns "phone" true. The test
        // does not show whether one of them alone would do.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE");
        module.check("phone", answer);
        assertEquals("true", JSON.parseObject(answer.text()).getString("result"));
    }

    @Test
    public void anUnknownTypeAnswersItsError() {
        RnHost host = new RnHost();
        WcPermissionsModule module = host.module("WcPermissionsModule");
        RnHost.Answer answer = new RnHost.Answer();
        // An unknown type yields an error field from check, and a FAIL code from requestPermisson.
        module.check("contacts", answer);
        assertEquals("The type  incorrect", JSON.parseObject(answer.text()).getString("error"));
        module.requestPermisson("contacts", answer);
        assertEquals("FAIL", JSON.parseObject(answer.text()).getString("code"));
    }
}
