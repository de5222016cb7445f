/*
 * Drives WcSensorModule and WcRangersapplogModule through RnHost and reads each JSON reply from an
 * RnHost.Answer. Every reply has a code of "OK" or "FAIL", and checkInit also returns data.init as
 * "0" before initialisation and "1" after. Sensors events travel over HTTP to a MockWebServer and
 * are decoded from the upload bodies. The applog module's effects are read back through
 * AppLog.getHeader and AppLog.getEvents.
 */
package com.aldeza.app.yunzhan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.aldeza.app.yunzhan.RnHost;
import com.aldeza.app.yunzhan.ShadowReactActivityDelegate;
import com.bytedance.applog.AppLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.data.SensorsDataContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class AnalyticsTest {

    /**
     * Parses the answer's latest text, so an Answer reused across calls yields the code of the
     * last call.
     */
    private static String code(RnHost.Answer answer) {
        return JSON.parseObject(answer.text()).getString("code");
    }

    /**
     * Only meaningful on a checkInit reply, whose data object holds init. A reply without data
     * makes the chained call throw.
     */
    private static String init(RnHost.Answer answer) {
        return JSON.parseObject(answer.text()).getJSONObject("data").getString("init");
    }

    /** The events of a Sensors upload: data_list is gzip, then Base64, then URL encoded. */
    private static String events(RecordedRequest request) throws Exception {
        // The body is form-encoded with fields separated by '&', and only data_list is decoded.
        for (String field : request.getBody().readUtf8().split("&")) {
            if (field.startsWith("data_list=")) {
                // substring(10) skips the ten characters of "data_list=". The value is URL-decoded
                // first, and the MIME decoder then tolerates any line breaks inside the Base64.
                byte[] gzip = Base64.getMimeDecoder().decode(URLDecoder.decode(field.substring(10), "UTF-8"));
                return new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // A request without data_list adds nothing to the caller's buffer.
        return "";
    }

    @Test
    public void sensorsEventsReachTheServerOfSensorsWebUrl() throws Exception {
        // Grants network permissions and marks a connected Wi-Fi network as active, so the SDK
        // sees a network it can send on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers the SDK's content provider under this authority so the SDK can reach it inside
        // Robolectric.
        Robolectric.setupContentProvider(SensorsDataContentProvider.class, "com.aldeza.app.yunzhan.SensorsDataContentProvider");
        try (MockWebServer server = new MockWebServer()) {
            // Bound to port 8106 rather than a random port, because the module is never handed
            // this server's URL.
            server.start(8106);
            // Five empty replies are queued, enough to answer several uploads.
            for (int i = 0; i < 5; i++) {
                server.enqueue(new MockResponse());
            }
            RnHost host = new RnHost();
            WcSensorModule module = host.module("WcSensorModule");
            RnHost.Answer answer = new RnHost.Answer();
            module.checkInit(answer);
            assertEquals("0", init(answer));
            module.initSensor(answer);
            assertEquals("OK", code(answer));
            module.checkInit(answer);
            assertEquals("1", init(answer));

            module.registerSuperProperties("{\"user_level\":3}", answer);
            assertEquals("OK", code(answer));
            module.track("open_book", "{\"book_id\":\"b1\"}", answer);
            assertEquals("OK", code(answer));
            // Properties that are not valid JSON make track answer FAIL.
            module.track("open_book", "{book", answer);
            assertEquals("FAIL", code(answer));
            // flush sends the queued events now instead of waiting.
            SensorsDataAPI.sharedInstance().flush();

            StringBuilder sent = new StringBuilder();
            RecordedRequest request;
            // Collects upload bodies until one contains open_book, or until takeRequest returns
            // null after 10 seconds with no request. The events may arrive split over several
            // requests.
            while ((request = server.takeRequest(10, TimeUnit.SECONDS)) != null) {
                assertTrue(request.getPath().startsWith("/sa"));
                sent.append(events(request));
                if (sent.indexOf("open_book") >= 0) {
                    break;
                }
            }
            // The gathered text is the failure message, so a failing run shows what was actually
            // sent.
            assertTrue(sent.toString(), sent.toString().contains("\"book_id\":\"b1\""));
            // The super property registered earlier is expected inside the sent events.
            assertTrue(sent.toString().contains("\"user_level\":3"));
            assertTrue(sent.toString().contains("$AppInstall"));
        }
    }

    @Test
    public void rangersApplogGetsEachCallsInput() {
        RnHost host = new RnHost();
        WcRangersapplogModule module = host.module("WcRangersapplogModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.checkInit(answer);
        assertEquals("0", init(answer));
        // After initRangersapplog, checkInit reports "1".
        module.initRangersapplog(answer);
        module.checkInit(answer);
        assertEquals("1", init(answer));

        // The JSON object's keys end up in AppLog's header.
        module.setHeaderInfo("{\"vip\":\"gold\"}", answer);
        assertEquals("OK", code(answer));
        assertEquals("gold", AppLog.getHeader().get("vip"));
        module.customProperties("share_book", "{\"book_id\":\"b2\"}", answer);
        assertEquals("OK", code(answer));
        // A custom event is recorded as its name, a space, then its properties JSON.
        assertTrue(AppLog.getEvents().contains("share_book {\"book_id\":\"b2\"}"));
        module.onEventRegister("{\"type\":\"wechat\",\"successFlag\":true}", answer);
        // onEventRegister renames type to method and successFlag to is_success.
        assertTrue(AppLog.getEvents().contains("register {\"method\":\"wechat\",\"is_success\":true}"));
        module.onEventPurchase("{\"goodType\":\"vip\",\"goodName\":\"year\",\"goodId\":\"g1\",\"goodCount\":1,"
                + "\"payType\":\"alipay\",\"currencyType\":\"CNY\",\"successFlag\":true,\"prices\":98}", answer);
        assertEquals("OK", code(answer));
        // onEventPurchase reports prices as currency_amount.
        assertTrue(AppLog.getEvents().stream().anyMatch(e -> e.startsWith("purchase ") && e.contains("\"currency_amount\":98")));

        // Malformed JSON, a JSON array where an object is expected, and a register call without
        // successFlag all answer FAIL.
        module.setHeaderInfo("{vip", answer);
        assertEquals("FAIL", code(answer));
        module.customProperties("share_book", "[1]", answer);
        assertEquals("FAIL", code(answer));
        module.onEventRegister("{\"type\":\"wechat\"}", answer);
        assertEquals("FAIL", code(answer));
    }
}
