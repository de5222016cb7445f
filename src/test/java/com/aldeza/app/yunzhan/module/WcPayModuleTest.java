/*
 * Robolectric tests drive WcPayModule through an RnHost. They cover WeChat pay setup, the checks
 * wechatPay makes on its JSON parameters, and the intent it finally sends to WeChat. They also
 * check that WXPayEntryActivity passes WeChat's pay answer on as a "WechatPayEvent", and that
 * aliPay emits the SDK's result as an "AliPayEvent". The tests reuse one RnHost.Answer across
 * calls and read answer.text() after each call, so each check depends on it holding the latest
 * reply.
 */
package com.aldeza.app.yunzhan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldeza.app.yunzhan.OtherApps;
import com.aldeza.app.yunzhan.RnHost;
import com.aldeza.app.yunzhan.ShadowReactActivityDelegate;
import com.aldeza.app.yunzhan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class WcPayModuleTest {
    /**
     * The five parameters wechatPay requires; the loop below leaves out each one in turn.
     */
    private static final String[] KEYS = {"appid", "mch_id", "prepay_id", "nonce_str", "sign"};

    @Test
    public void wechatPayChecksItsKeysThenSendsThePayRequest() throws Exception {
        OtherApps.installWeChat();
        RnHost host = new RnHost();
        WcPayModule module = host.module("WcPayModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.initWechatPay(answer);
        assertEquals("OK", JSON.parseObject(answer.text()).getString("code"));

        // Each pass fills every key except one with "<key>-1". For example, when missing is
        // "sign", the params hold appid-1, mch_id-1, prepay_id-1 and nonce_str-1, and the reply
        // must end with "sign". These replies are plain text, unlike the JSON answer from
        // initWechatPay.
        for (String missing : KEYS) {
            JSONObject param = new JSONObject();
            for (String key : KEYS) {
                if (!key.equals(missing)) {
                    param.put(key, key + "-1");
                }
            }
            module.wechatPay(param.toJSONString(), answer);
            assertEquals("缺少支付参数：" + missing, answer.text());
        }
        // "{oops" cannot be parsed as JSON, so the reply is the format-error message instead of a
        // missing-key message.
        module.wechatPay("{oops", answer);
        assertEquals("支付参数格式错误", answer.text());

        // With all five keys present the request goes out. The package value "Sign=WXPay" is not
        // among the inputs, so the module must add it itself.
        module.wechatPay("{\"appid\":\"wx1\",\"mch_id\":\"m1\",\"prepay_id\":\"p1\",\"nonce_str\":\"n1\",\"sign\":\"s1\"}", answer);
        Intent pay = OtherApps.sentToWeChat();
        assertEquals("p1", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", pay.getStringExtra("_wxapi_payreq_packagevalue"));
    }

    @Test
    public void thePayEntryActivityHandsWeChatsAnswerToJs() throws Exception {
        OtherApps.installWeChat();
        RnHost host = new RnHost();
        ((WcPayModule) host.module("WcPayModule")).initWechatPay(new RnHost.Answer());
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = "p1";
        // setup() runs the activity through create, start and resume, so WeChat's pay answer is
        // handled while the activity is being built.
        Robolectric.buildActivity(WXPayEntryActivity.class, OtherApps.weChatAnswer(resp, ConstantsAPI.COMMAND_PAY_BY_WX)).setup();
        // Events are recorded as "<name> <json>". Passing the full list as the message shows every
        // emitted event if no match is found.
        assertTrue(host.emitted.toString(), host.emitted.stream().anyMatch(e -> e.startsWith("WechatPayEvent ") && e.contains("\"prepayId\":\"p1\"")));
    }

    @Test
    public void aliPayEmitsTheSdksResult() throws Exception {
        RnHost host = new RnHost();
        WcPayModule module = host.module("WcPayModule");
        RnHost.Answer answer = new RnHost.Answer();
        // "a" fails to decode, so the answer is a JSON object with msg "decode error" and nothing
        // is emitted.
        module.aliPay("a", answer);
        assertEquals("decode error", JSON.parseObject(answer.text()).getString("msg"));

        // The order string is sent Base64-encoded from its UTF-8 bytes.
        String order = Base64.getEncoder().encodeToString("app_id=2021&biz_content={}&sign=x".getBytes(StandardCharsets.UTF_8));
        module.aliPay(order, answer);
        // The Alipay result arrives asynchronously, so the test waits until an event is emitted
        // before reading it.
        RnHost.await(() -> !host.emitted.isEmpty());
        String event = host.emitted.get(0);
        assertTrue(event, event.startsWith("AliPayEvent "));
        // Only the presence of resultStatus is checked, not its value.
        assertTrue(event, JSON.parseObject(event.substring("AliPayEvent ".length())).containsKey("resultStatus"));
    }
}
