/*
 * Robolectric tests of WcShareModule across QQ, QZone, WeChat and Weibo. QQ and QZone shares are
 * started for result from the host activity, and the result fed back through host.activityResult
 * ends in a toast. WeChat session, timeline and web shares show up as intents to WeChat, with the
 * session thumbnail downloaded from a MockWebServer. Other tests check the toasts shown when QQ or
 * WeChat is absent. They also show that WXEntryActivity reports a share answer once either the pay
 * or the share module has set WeChat up. Every test builds its own RnHost.
 */
package com.aldeza.app.yunzhan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldeza.app.yunzhan.OtherApps;
import com.aldeza.app.yunzhan.RnHost;
import com.aldeza.app.yunzhan.ShadowReactActivityDelegate;
import com.aldeza.app.yunzhan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class WcShareModuleTest {
    /**
     * thumbImage holds two comma-joined URLs. QQ receives the joined string, while QZone receives
     * a list of both.
     */
    private static final String SHARE = "{\"title\":\"T\",\"description\":\"D\",\"webpageUrl\":\"https://books.example/1\","
            + "\"thumbImage\":\"https://img.example/a.jpg,https://img.example/b.jpg\"}";

    /**
     * Sets the module up and asserts initShare answered OK; the tests that need a ready module go
     * through here.
     */
    private static WcShareModule init(RnHost host) throws Exception {
        WcShareModule module = host.module("WcShareModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.initShare(answer);
        assertEquals("OK", JSON.parseObject(answer.text()).getString("code"));
        return module;
    }

    @Test
    public void qqShareStartsQQAndItsAnswerReachesTheListener() throws Exception {
        OtherApps.installQQ();
        RnHost host = new RnHost();
        WcShareModule module = init(host);
        module.shareToQQ(SHARE, new RnHost.Answer());
        // The QQ share is started on the main looper, so the looper is idled before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        Intent qq = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("T", qq.getStringExtra("title"));
        assertEquals("D", qq.getStringExtra("summary"));
        assertEquals("https://books.example/1", qq.getStringExtra("targetUrl"));
        assertEquals("https://img.example/a.jpg,https://img.example/b.jpg", qq.getStringExtra("imageUrl"));

        // 10103 is the stub Tencent's REQUEST_SHARE. RESULT_OK with result "complete" reaches the
        // listener's onComplete, which shows the success toast.
        host.activityResult(10103, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        module.shareToQZone(SHARE, new RnHost.Answer());
        ShadowLooper.idleMainLooper();
        // For QZone the two thumbnail URLs are split into a list, e.g. a.jpg and b.jpg give size
        // 2.
        ArrayList<String> images = shadowOf(host.activity).getNextStartedActivityForResult().intent.getStringArrayListExtra("imageUrl");
        assertEquals(2, images.size());
        // RESULT_CANCELED falls into the stub's cancel branch, which shows the cancel toast.
        host.activityResult(10103, Activity.RESULT_CANCELED, new Intent());
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());

        RnHost.Answer answer = new RnHost.Answer();
        // JSON without a title is refused with code FAIL before QQ is started.
        module.shareToQQ("{\"description\":\"D\"}", answer);
        JSONObject fail = JSON.parseObject(answer.text());
        assertEquals("FAIL", fail.getString("code"));
        assertEquals("title is null", fail.getString("msg"));
        // An empty parameter string gets its own message.
        module.shareToQZone("", answer);
        assertEquals("PARAM iS NULL", JSON.parseObject(answer.text()).getString("msg"));
    }

    @Test
    public void withoutQQNothingIsShared() throws Exception {
        RnHost host = new RnHost();
        WcShareModule module = init(host);
        // Without QQ the no-QQ toast already appears during initShare, and a later shareToQQ
        // starts no activity.
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        module.shareToQQ(SHARE, new RnHost.Answer());
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void weChatSharesSendTheInputToWeChat() throws Exception {
        OtherApps.installWeChat();
        RnHost host = new RnHost();
        WcShareModule module = init(host);
        try (MockWebServer images = new MockWebServer()) {
            // The server returns the app's launcher PNG as the thumbnail, and SHARE's image URLs
            // are replaced by the server's /a.png.
            images.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png")))));
            module.shareToSession(SHARE.replace("https://img.example/a.jpg,https://img.example/b.jpg", images.url("/a.png").toString()), new RnHost.Answer());
            // The 10-second wait proves the module downloaded the thumbnail. The server is closed
            // only after that request is seen.
            assertEquals("/a.png", images.takeRequest(10, TimeUnit.SECONDS).getPath());
        }
        Intent session = OtherApps.sentToWeChat();
        assertTrue(session.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        assertEquals("T", session.getStringExtra("_wxobject_title"));
        assertEquals("D", session.getStringExtra("_wxobject_description"));
        // Scene 0 is SendMessageToWX's session scene; the timeline share below uses scene 1.
        assertEquals(0, session.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        module.shareToTimeline(SHARE, new RnHost.Answer());
        assertEquals(1, OtherApps.sentToWeChat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // shareToWeb takes a JSON object with a url field; a bare URL string is answered with
        // PARAM_ERROR.
        module.shareToWeb("{\"url\":\"https://books.example/2\"}", new RnHost.Answer());
        assertEquals("https://books.example/2", OtherApps.sentToWeChat().getStringExtra("_wxwebpageobject_webpageUrl"));
        RnHost.Answer answer = new RnHost.Answer();
        module.shareToWeb("https://books.example/2", answer);
        assertEquals("PARAM_ERROR", JSON.parseObject(answer.text()).getString("msg"));
    }

    @Test
    public void withoutWeChatTheShareIsRefused() throws Exception {
        RnHost host = new RnHost();
        WcShareModule module = host.module("WcShareModule");
        // initShare is skipped and WeChat is not installed, so only the toast appears and no
        // activity is started.
        module.shareToSession(SHARE, new RnHost.Answer());
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatsAnswerIsShownByTheEntryActivity() throws Exception {
        OtherApps.installWeChat();
        RnHost host = new RnHost();
        // WXEntryActivity handles WeChat's answers once WeChat was set up by the pay module.
        ((WcPayModule) host.module("WcPayModule")).initWechatPay(new RnHost.Answer());
        assertASharedAnswerIsShownByTheEntryActivity();
    }

    @Test
    public void weChatsAnswerToAShareIsShownOnceTheShareModuleIsSetUp() throws Exception {
        OtherApps.installWeChat();
        // Here only the share module sets WeChat up, which is enough for the entry activity to
        // handle the answer.
        init(new RnHost());
        assertASharedAnswerIsShownByTheEntryActivity();
    }

    /** WeChat answers a share with success; WXEntryActivity shows it and closes. */
    private static void assertASharedAnswerIsShownByTheEntryActivity() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Intent answer = OtherApps.weChatAnswer(resp, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
        // The answer is handled during setup(), so the toast and the finishing state can be
        // checked right after it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weiboShareRunsAsFarAsItsNativeLibrariesAllowAndItsAnswerReachesTheCallback() throws Exception {
        RnHost host = new RnHost();
        WcShareModule module = init(host);
        // The Weibo SDK's native libraries are built for Android on ARM only.
        assertThrows(UnsatisfiedLinkError.class, () -> module.shareToWeibo(SHARE, new RnHost.Answer()));
        // Although the share threw, a Weibo SDK result with request code 1 and errcode 0 still
        // reaches the module's callback and shows the success toast.
        host.activityResult(1, Activity.RESULT_OK, new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .putExtra("_weibo_resp_errcode", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
