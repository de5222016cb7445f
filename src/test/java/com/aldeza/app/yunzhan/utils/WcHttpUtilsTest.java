/*
 * Tests of WcHttpUtils against a MockWebServer that is started before and shut down after each
 * test. WcStorageUtils is pointed at the Robolectric application so that cookies can be stored.
 * The tests check the bodies and query strings of form, JSON, GET and multipart requests, the
 * encoding of inner '=' signs, and partial timeout maps. They also cover cookies kept per host,
 * under the shared default key, and under named keys with expiry. The server replays responses in
 * the order they are enqueued, and takeRequest returns requests in the order they were sent.
 */
package com.aldeza.app.yunzhan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.aldeza.app.yunzhan.RnHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WcHttpUtilsTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void storage() throws Exception {
        // The storage helper keeps its context statically, so it is reset and set again before
        // each test.
        RnHost.reset(WcStorageUtils.class, "context");
        WcStorageUtils.setContext(RuntimeEnvironment.getApplication());
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void requestsOfEachKind() throws Exception {
        // Bodies are "(ok0)" to "(ok3)". Each helper returns "okN", so the enclosing parentheses
        // are stripped, e.g. "(ok0)" gives "ok0".
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("(ok" + i + ")"));
        }
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("a", 1);
        // A null value is sent as an empty value, and the LinkedHashMap keeps the order, giving
        // "a=1&b=".
        form.put("b", null);
        assertEquals("ok0", WcHttpUtils.postForm(url("/form"), form));
        assertEquals("a=1&b=", server.takeRequest().getBody().readUtf8());

        assertEquals("ok1", WcHttpUtils.postJson(url("/json"), Collections.singletonMap("k", "v"), Collections.singletonMap("X-App", "1")));
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"k\":\"v\"}", json.getBody().readUtf8());
        assertEquals("1", json.getHeader("X-App"));

        // The empty entry is left out of the query. In "a&b 书", & becomes %26, the space becomes
        // %20 and 书 becomes its UTF-8 bytes %E4%B9%A6.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("q", "pdf");
        query.put("empty", "");
        query.put("title", "a&b 书");
        query.put("page", "2");
        assertEquals("ok2", WcHttpUtils.get(url("/search"), query));
        assertEquals("/search?q=pdf&title=a%26b%20%E4%B9%A6&page=2", server.takeRequest().getPath());

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
        Files.write(file.toPath(), "content".getBytes(StandardCharsets.UTF_8));
        // The multipart body carries the file part named after the file, its content, and the
        // "dir" form field.
        assertEquals("ok3", WcHttpUtils.postFile(url("/file"), Collections.singletonMap("dir", "x"), file, ""));
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("filename=\"a.txt\"") && body.contains("content") && body.contains("name=\"dir\""));
    }

    @Test
    public void paramStringsAndCookieValuesKeepTheirInnerEqualsSigns() throws Exception {
        server.enqueue(new MockResponse());
        // The parameter string is split at the first '=' of each pair, so "sig=YQ==" keeps the
        // value "YQ==", which is encoded as YQ%3D%3D. cookieValue likewise keeps "YQ==" from
        // "t=YQ==; Path=/".
        WcHttpUtils.postForm(url("/"), "sig=YQ==&n=1");
        assertTrue(server.takeRequest().getBody().readUtf8().contains("sig=YQ%3D%3D"));
        assertEquals("YQ==", WcStringUtils.cookieValue("t=YQ==; Path=/"));
    }

    @Test
    public void aTimeoutMapWithSomeKeysKeepsTheDefaultForTheRest() {
        // Timeouts are given in seconds and applied in milliseconds (5 gives 5000). Any timeout
        // not named keeps the 120000 ms default.
        OkHttpClient client = WcHttpUtils.getClient(Collections.singletonMap("readTimeout", 5L));
        assertEquals(5000, client.readTimeoutMillis());
        assertEquals(120000, client.connectTimeoutMillis());
        // In the three-argument form the timeout map is the third argument; writeTimeout 7 gives
        // 7000 while read stays at the default.
        client = WcHttpUtils.getClient(null, null, Collections.singletonMap("writeTimeout", 7L));
        assertEquals(7000, client.writeTimeoutMillis());
        assertEquals(120000, client.readTimeoutMillis());
    }

    @Test
    public void defaultCookiesStayWithTheirHostAndKeepTheirFlags() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=a; HttpOnly").addHeader("Set-Cookie", "tok=b; Secure"));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=c"));
        server.enqueue(new MockResponse());
        String local = "http://localhost:" + server.getPort() + "/";
        WcHttpUtils.get(local, "");
        WcHttpUtils.get("http://127.0.0.1:" + server.getPort() + "/", "");
        WcHttpUtils.get(local, "");
        server.takeRequest();
        // The first request is skipped, since no cookie exists yet; the second is the one to
        // 127.0.0.1.
        assertNull(server.takeRequest().getHeader("Cookie"));
        // The secure cookie is not sent over plain HTTP.
        assertEquals("sid=a", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void cookiesAreKeptUnderTheSharedKeyByDefault() throws Exception {
        // By default all cookies share one storage key, so the second response replaces sid=1 with
        // sid=2 while lang=zh stays.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=1").addHeader("Set-Cookie", "lang=zh"));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=2"));
        server.enqueue(new MockResponse());
        WcHttpUtils.get(url("/"), "");
        WcHttpUtils.get(url("/"), "");
        WcHttpUtils.postForm(url("/"), "a=1");
        server.takeRequest();
        // The second GET sends the cookies from the first response in their original order.
        assertEquals("sid=1; lang=zh", server.takeRequest().getHeader("Cookie"));
        assertEquals("sid=2; lang=zh", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void namedCookiesAreSavedAndSentAndExpiredOnesDropped() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "token=t1").addHeader("Set-Cookie", "other=o"));
        server.enqueue(new MockResponse());
        // Only cookies named in the list are stored, each under its own name, so "other" stays
        // empty in storage.
        WcHttpUtils.get(url("/"), Collections.emptyMap(), null, null, Collections.singletonList("token"));
        assertEquals("", WcStorageUtils.getString("other"));
        // expiresAt 1000 lies in the past. The cookie is saved as JSON under "old", exactly as the
        // utilities store cookies.
        Cookie expired = new Cookie.Builder().domain("localhost").name("old").value("x").expiresAt(1000L).build();
        WcStorageUtils.saveString("old", WcCookieUtils.cookie2JsonStr(expired));
        WcHttpUtils.postJson(url("/"), null, null, Arrays.asList("token", "old"), null);
        server.takeRequest();
        assertEquals("token=t1", server.takeRequest().getHeader("Cookie"));
        // When named on a request the expired cookie is not sent and its stored entry is emptied,
        // while token is still stored as JSON with value "t1".
        assertEquals("", WcStorageUtils.getString("old"));
        assertEquals("t1", JSON.parseObject(WcStorageUtils.getString("token")).getString("value"));
    }
}
