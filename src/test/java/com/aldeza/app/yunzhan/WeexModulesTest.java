/*
 * Tests the Weex modules for ajax, storage, global events, files and sharing, plus PayUtils, under
 * Robolectric. Each module is attached through onInstance to a WXSDKInstance built on a fresh
 * RnHost activity. HTTP calls go to a MockWebServer: its queued responses drive the modules, and
 * its recorded requests show what they sent. Toasts, started activities, permission requests and
 * dialogs are read back through Robolectric shadows. Module callbacks are captured in Result.
 */
package com.aldeza.app.yunzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.aldeza.app.yunzhan.file.WcFileModule;
import com.aldeza.app.yunzhan.globalevent.WXGlobalEvent;
import com.aldeza.app.yunzhan.http.WXAjaxModule;
import com.aldeza.app.yunzhan.http.WxStoreModule;
import com.aldeza.app.yunzhan.module.WcFileModuleTest;
import com.aldeza.app.yunzhan.pay.PayUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The classes of the older Weex version: the modules each on the Weex stand-in's instance, as
 * the Weex engine would hold them, and PayUtils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class WeexModulesTest {

    /**
     * Captures what a module passes to a JSCallback. The field is volatile so that a value written
     * by a callback on another thread is visible to the test thread that polls it, as the wcFile
     * test does through RnHost.await.
     */
    static class Result implements JSCallback {
        /**
         * Stays null until the first invoke, and each invoke overwrites it. A Result reused across
         * several calls therefore holds only the latest reply.
         */
        volatile Object data;

        @Override
        public void invoke(Object data) {
            this.data = data;
        }
    }

    /**
     * Assigns the module's mWXSDKInstance field directly and returns the same module, so that
     * construction and attachment fit in one expression.
     */
    private static <T extends WXModule> T onInstance(T module, WXSDKInstance instance) {
        module.mWXSDKInstance = instance;
        return module;
    }

    @Test
    public void ajaxGetAndPostKeepCookies() throws Exception {
        // try-with-resources shuts the server down even when an assertion fails partway through.
        try (MockWebServer server = new MockWebServer()) {
            // The first queued reply answers the GET and sets the cookie sid. Its body is "(got)",
            // but the result asserted below is "got", so the module's result drops the surrounding
            // parentheses.
            server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/").setBody("(got)"));
            server.enqueue(new MockResponse().setBody("posted"));
            WXAjaxModule ajax = onInstance(new WXAjaxModule(), new WXSDKInstance(new RnHost().activity));
            Result result = new Result();
            Result error = new Result();
            // The assertions follow without any wait, so get has already invoked the callback when
            // it returns. The query is appended to the path: "/list" with "page=1" becomes
            // "/list?page=1".
            ajax.get(server.url("/list").toString(), "page=1", result, error);
            assertEquals("got", ((Map<?, ?>) result.data).get("result"));
            assertEquals("/list?page=1", server.takeRequest().getPath());

            // Each pair is split at its first '=' and the value is percent-encoded, so "sig=YQ=="
            // is expected in the form as "sig=YQ%3D%3D".
            ajax.post(server.url("/save").toString(), "name=a&size=2&sig=YQ==", result, error);
            assertEquals("posted", ((Map<?, ?>) result.data).get("result"));
            RecordedRequest post = server.takeRequest();
            // The cookie stored from the GET reply goes back on the POST to the same host without
            // its Path attribute.
            assertEquals("sid=abc", post.getHeader("Cookie"));
            String form = post.getBody().readUtf8();
            assertTrue(form.contains("name=a") && form.contains("size=2") && form.contains("sig=YQ%3D%3D"));
            // Neither call reached the error callback.
            assertEquals(null, error.data);
        }
    }

    @Test
    public void ajaxCookiesStayWithTheirHostAndKeepTheirFlags() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=a; HttpOnly").addHeader("Set-Cookie", "tok=b; Secure"));
            server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=c"));
            server.enqueue(new MockResponse());
            WXAjaxModule ajax = onInstance(new WXAjaxModule(), new WXSDKInstance(new RnHost().activity));
            String local = "http://localhost:" + server.getPort() + "/";
            ajax.get(local, "", new Result(), new Result());
            ajax.get("http://127.0.0.1:" + server.getPort() + "/", "", new Result(), new Result());
            ajax.get(local, "", new Result(), new Result());
            // The first request carried no cookies yet and is skipped.
            server.takeRequest();
            assertNull(server.takeRequest().getHeader("Cookie"));
            // The secure cookie is not sent over plain HTTP.
            assertEquals("sid=a", server.takeRequest().getHeader("Cookie"));
        }
    }

    @Test
    public void ajaxFailuresReachTheErrorCallback() throws Exception {
        // url() starts the server and shutdown closes it, which leaves a URL whose connections
        // fail.
        MockWebServer closed = new MockWebServer();
        String url = closed.url("/").toString();
        closed.shutdown();
        WXAjaxModule ajax = onInstance(new WXAjaxModule(), new WXSDKInstance(new RnHost().activity));
        Result result = new Result();
        Result error = new Result();
        ajax.get(url, "", result, error);
        // A failed GET reaches the error callback with a map whose result is "get error", and a
        // failed POST reports "post error".
        assertEquals("get error", ((Map<?, ?>) error.data).get("result"));
        ajax.post(url, "a=1", result, error);
        assertEquals("post error", ((Map<?, ?>) error.data).get("result"));
        // The success callback is never invoked by either failure.
        assertNull(result.data);
    }

    @Test
    public void httpUtilsEncodeQueryValuesAndKeepWholeCookieValues() throws Exception {
        // getParams prefixes "?&" and percent-encodes each value as UTF-8. Here '&' becomes %26,
        // the space becomes %20 rather than '+', and the non-ASCII character becomes its three
        // UTF-8 bytes.
        assertEquals("?&q=a%26b%20%E4%B9%A6", com.aldeza.app.yunzhan.http.WcHttpUtils.getParams(Collections.singletonMap("q", "a&b 书")));
        // cookieValue keeps everything after the first '=' up to ';', so the '=' padding inside
        // "YQ==" survives.
        assertEquals("YQ==", com.aldeza.app.yunzhan.http.WcStringUtils.cookieValue("t=YQ==; Path=/"));
    }

    @Test
    public void storeSetThenGet() {
        WxStoreModule store = onInstance(new WxStoreModule(), new WXSDKInstance(new RnHost().activity));
        // set and get report only through toasts, so the test reads the latest toast text, which
        // ends with the stored value.
        store.set("theme", "dark");
        assertEquals("保存数据:dark", ShadowToast.getTextOfLatestToast());
        store.get("theme");
        assertEquals("获取数据:dark", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void globalEventFiresOnTheInstance() {
        WXSDKInstance instance = new WXSDKInstance(new RnHost().activity);
        // exe fires a global event named by its first argument on the module's own instance. The
        // instance's firedGlobalEvents list records it.
        onInstance(new WXGlobalEvent(), instance).exe("refreshList", "https://books.example/");
        assertEquals("refreshList", instance.firedGlobalEvents.get(0));
    }

    @Test
    public void wcFileUploadsAPickedPdfThenReadsAPickedImage() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"id\":7}"));
            RnHost host = new RnHost();
            WcFileModule module = onInstance(new WcFileModule(), new WXSDKInstance(host.activity));
            // printLog shows its argument as a toast.
            module.printLog("hello");
            assertEquals("hello", ShadowToast.getTextOfLatestToast());

            // With both storage permissions granted, wcFile starts the picker at once instead of
            // asking for permission as in the last test.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            Result result = new Result();
            // The "pdf" type starts a picker with request code 200. The chosen file then arrives
            // through onActivityResult under that code.
            module.wcFile("pdf", server.url("/upload").toString(), 5, result);
            assertEquals(200, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
            File pdf = WcFileModuleTest.pdf("book.pdf", 1);
            module.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            // The upload answers asynchronously, so the test polls until the callback has received
            // a value.
            RnHost.await(() -> result.data != null);
            assertEquals("{\"id\":7}", ((Map<?, ?>) result.data).get("result"));
            assertEquals("book.pdf", ((Map<?, ?>) result.data).get("filename"));
            // The multipart body names the uploaded file. The timeout keeps the test from hanging
            // if no request was sent.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("filename=\"book.pdf\""));

            // An image picked next on the same module is read to Base64, not uploaded.
            module.wcFile("image", server.url("/upload").toString(), 5, result);
            // The "image" type uses request code 100.
            assertEquals(100, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
            File png = WcFileModuleTest.png("cover.png");
            module.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath())), ShadowToast.getTextOfLatestToast());
            // The request count is still 1, so the image pick sent nothing to the server.
            assertEquals(1, server.getRequestCount());
        }
    }

    @Test
    public void wxShareReachesQQAndWeChatThroughShareUtils() throws Exception {
        // Both target apps are made to look installed before the share calls, so the share paths
        // below can reach them.
        OtherApps.installQQ();
        OtherApps.installWeChat();
        RnHost host = new RnHost();
        WXShare share = onInstance(new WXShare(), new WXSDKInstance(host.activity));
        // The arguments are link, title, image URL and description. The started intent carries the
        // title and the description, each after a fixed prefix.
        share.shareToQQ("https://books.example/3", "T", "http://127.0.0.1:1/c.jpg", "D");
        Intent qq = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("标题：T", qq.getStringExtra("title"));
        assertEquals("摘要：D", qq.getStringExtra("summary"));
        share.shareToQzone("https://books.example/3", "T", "http://127.0.0.1:1/c.jpg", "D");
        // shareToQzone passes the image URL as the first entry of a string list extra.
        assertEquals("http://127.0.0.1:1/c.jpg", shadowOf(host.activity).getNextStartedActivityForResult().intent.getStringArrayListExtra("imageUrl").get(0));

        share.shareToWechat("https://books.example/3", "T", "http://127.0.0.1:1/c.jpg", "D");
        Intent session = OtherApps.sentToWeChat();
        assertEquals("标题：T", session.getStringExtra("_wxobject_title"));
        // The default of -1 makes a missing scene extra fail the check. shareToWechat sends scene
        // 0 and shareToWechatMoments sends scene 1.
        assertEquals(0, session.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        share.shareToWechatMoments("https://books.example/3", "T", "http://127.0.0.1:1/c.jpg", "D");
        assertEquals(1, OtherApps.sentToWeChat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void payUtilsRefusesAnEmptyOrderId() {
        RnHost host = new RnHost();
        // An empty order id makes wxPay show an alert dialog instead of going on with payment.
        PayUtils.wxPay(host.activity, host.activity, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is looked up by AppCompat's alertTitle id, so the dialog is expected to be an
        // AppCompat alert dialog.
        assertEquals("支付失败", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("订单号为空", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void wcFileWithoutPermissionAsksTheSystem() {
        RnHost host = new RnHost();
        WcFileModule module = onInstance(new WcFileModule(), new WXSDKInstance(host.activity));
        // No permission has been granted in this test, so the "camera" type requests permissions
        // with request code 3.
        module.wcFile("camera", "http://127.0.0.1/upload", 5, new Result());
        assertEquals(3, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity. Taking it here lets
        // the null check below test only what happens after the denial.
        shadowOf(host.activity).getNextStartedActivityForResult(); // the system's permission dialog
        // The denial is delivered straight to the module, which then starts nothing and shows a
        // toast.
        module.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertEquals("请完成对设备读写和相机的授权", ShadowToast.getTextOfLatestToast());
    }
}
