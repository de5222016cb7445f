/*
 * Tests WcFileModule through RnHost: the permission checks, the file, image and camera pickers,
 * and the uploads that follow a pick, with MockWebServer as the upload target. A pick reply lists
 * one object per file carrying fileId, fileName and status, and getProcess polls an upload by
 * fileId. Status 1 means accepted or still loading, status 2 means failed with errMsg, and status
 * 3 means done with the server reply in Base64 under webCallBack. Several tests end by taking a
 * finished task from WcHttpUtils' completion service so that it does not spill into the next test.
 * The static png and pdf helpers are shared with WeexModulesTest.
 */
package com.aldeza.app.yunzhan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aldeza.app.yunzhan.RnHost;
import com.aldeza.app.yunzhan.ShadowReactActivityDelegate;
import com.aldeza.app.yunzhan.utils.WcMemoryUtils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class WcFileModuleTest {
    /**
     * Granting these three permissions is what turns authorize from false to true in the test
     * below.
     */
    private static final String[] MEDIA = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.CAMERA"};
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server, and stop
     * shuts it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Permissions are granted before the RnHost is built.
     */
    private RnHost host(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        }
        return new RnHost();
    }

    /**
     * Copies the launcher icon into the app's files directory. The relative path resolves against
     * the working directory, which must be the module's root.
     */
    public static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png")));
        return f;
    }

    /**
     * PDFBoxResourceLoader.init must run before PDFBox is used on Android. The file gets the given
     * number of blank A4 pages.
     */
    public static File pdf(String name, int pages) throws Exception {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(PDRectangle.A4));
            }
            document.save(f);
        }
        return f;
    }

    /** Calls selectedUpload, then answers the picker with the files; gives each file's result. */
    private JSONArray pick(RnHost host, String param, int requestCode, File... files) {
        WcFileModule module = host.module("WcFileModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.selectedUpload(param, answer);
        assertEquals(requestCode, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
        Intent data = new Intent();
        // files[0] starts the ClipData and the rest are added as items, so at least one file must
        // be passed.
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        // Delivers the picker's result to the module as the activity would.
        host.activityResult(requestCode, Activity.RESULT_OK, data);
        // A code other than "OK" fails the test here, so pick serves only picks that are expected
        // to succeed.
        JSONObject reply = JSON.parseObject(answer.text());
        assertEquals("OK", reply.getString("code"));
        return reply.getJSONArray("data");
    }

    /**
     * Polls getProcess until the upload reaches the given status and returns that reply. A
     * one-element array is used because the lambda cannot assign a local variable.
     */
    private JSONObject process(RnHost host, String fileId, int status) throws Exception {
        WcFileModule module = host.module("WcFileModule");
        JSONObject[] last = new JSONObject[1];
        RnHost.await(() -> {
            RnHost.Answer answer = new RnHost.Answer();
            module.getProcess(fileId, answer);
            last[0] = JSON.parseObject(answer.text());
            return last[0] != null && last[0].getIntValue("status") == status;
        });
        return last[0];
    }

    /** Waits for the upload task of uploadType 2, which polls storage until the upload has ended. */
    private static void awaitUploadTask() throws Exception {
        // poll returns null if no task finishes within 10 seconds, which fails the assert. Each
        // call removes one finished task.
        assertNotNull(com.aldeza.app.yunzhan.utils.WcHttpUtils.getCompletionService().poll(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void testAndCheckNet() {
        RnHost host = host(false);
        WcFileModule module = host.module("WcFileModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.test(answer);
        // test answers a fixed greeting.
        assertEquals("Hello WcFileModule", answer.text());
        module.checkNet(answer);
        assertEquals(true, answer.args[0]);
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network set, checkNet answers false. Under the default shadow it answered
        // true.
        module.checkNet(answer);
        assertEquals(false, answer.args[0]);
    }

    @Test
    public void authorizeReportsTheFilePermission() {
        RnHost host = host(false);
        WcFileModule module = host.module("WcFileModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.authorize(answer);
        // The first argument of the answer is false until the permissions are granted.
        assertEquals(false, answer.args[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        module.authorize(answer);
        assertEquals(true, answer.args[0]);
    }

    @Test
    public void withoutPermissionTheSystemIsAsked() {
        RnHost host = host(false);
        WcFileModule module = host.module("WcFileModule");
        RnHost.Answer answer = new RnHost.Answer();
        // Without permission, the reply's msg is E_NOT_PERMISSIONS and the system is asked under
        // request code 1002.
        module.selectedUpload("{\"type\":\"file\"}", answer);
        assertEquals("E_NOT_PERMISSIONS", JSON.parseObject(answer.text()).getString("msg"));
        assertEquals(1002, shadowOf(host.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aParamThatIsNoJsonObjectIsAnsweredWithParamError() {
        RnHost host = host(true);
        WcFileModule module = host.module("WcFileModule");
        // Both an empty string and a non-JSON string give PARAM_ERROR, and no picker is started.
        for (String param : new String[]{"", "type=img"}) {
            RnHost.Answer answer = new RnHost.Answer();
            module.selectedUpload(param, answer);
            assertEquals("PARAM_ERROR", JSON.parseObject(answer.text()).getString("msg"));
        }
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void uploadsThatTheServerRefusesOrThatCannotStartFail() throws Exception {
        // Two 500 replies are queued, one for each uploadType in the loop.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        RnHost host = host(true);
        for (int uploadType = 1; uploadType <= 2; uploadType++) {
            JSONObject picked = pick(host, "{\"type\":\"img\",\"uploadType\":" + uploadType + ",\"uploadUrl\":\"" + server.url("/up") + "\"}", 60001, png("e.png")).getJSONObject(0);
            // A refused upload ends at status 2, with errMsg built from the HTTP status code.
            assertEquals("HTTP 500", process(host, picked.getString("fileId"), 2).getString("errMsg"));
        }
        // Waits for the uploadType 2 task before the next pick.
        awaitUploadTask();
        // An ftp URL cannot start an HTTP upload, so the status is 2 with a non-empty message.
        // Without a type the picker still uses request code 60001, the same as "img".
        JSONObject picked = pick(host, "{\"uploadType\":2,\"uploadUrl\":\"ftp://files.example/up\"}", 60001, png("f.png")).getJSONObject(0);
        assertFalse(process(host, picked.getString("fileId"), 2).getString("errMsg").isEmpty());
    }

    @Test
    public void uploadType2ReportsByteProgressThenTheServerReply() throws Exception {
        // The headers are delayed by one second, which lets the test see status 1 with bytes
        // already written before the reply.
        server.enqueue(new MockResponse().setBody("{\"url\":\"/files/a.png\"}").setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS));
        RnHost host = host(true);
        File image = png("a.png");
        JSONObject picked = pick(host, "{\"type\":\"img\",\"uploadType\":2,\"uploadUrl\":\"" + server.url("/up") + "\"}", 60001, image).getJSONObject(0);
        assertEquals(1, picked.getIntValue("status"));
        JSONObject loading = process(host, picked.getString("fileId"), 1);
        assertTrue(loading.getLongValue("bytesWrite") > 0);
        JSONObject done = process(host, picked.getString("fileId"), 3);
        assertEquals("{\"url\":\"/files/a.png\"}", new String(Base64.getDecoder().decode(done.getString("webCallBack")), StandardCharsets.UTF_8));
        // When done, bytesWrite equals contentLength and the progress is 100.
        assertEquals(done.getLongValue("contentLength"), done.getLongValue("bytesWrite"));
        assertEquals(100, done.getIntValue("process"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"a.png\""));
        assertEquals("a.png", loading.getString("fileName"));
        awaitUploadTask();
    }

    @Test
    public void twoPicksOfTheSameNameEachKeepTheirOwnCopy() throws Exception {
        server.enqueue(new MockResponse().setBody("1"));
        server.enqueue(new MockResponse().setBody("2"));
        RnHost host = host(true);
        File[] scans = new File[2];
        for (int i = 0; i < 2; i++) {
            // The two files share the name scan.png but sit in different folders and hold
            // different text.
            scans[i] = new File(RuntimeEnvironment.getApplication().getFilesDir(), "folder" + i + "/scan.png");
            scans[i].getParentFile().mkdirs();
            Files.write(scans[i].toPath(), ("picture " + i).getBytes(StandardCharsets.UTF_8));
        }
        JSONArray picked = pick(host, "{\"type\":\"img\",\"uploadType\":2,\"uploadUrl\":\"" + server.url("/up") + "\"}", 60001, scans);
        // The uploads read each pick's copy later, on OkHttp's threads.
        for (int i = 0; i < 2; i++) {
            JSONObject copy = picked.getJSONObject(i);
            assertEquals("scan.png", copy.getString("fileName"));
            // Each result keeps the name scan.png, but its path points to its own copy with its
            // own content.
            assertEquals("picture " + i, new String(Files.readAllBytes(Paths.get(copy.getString("path"))), StandardCharsets.UTF_8));
            process(host, copy.getString("fileId"), 3);
            // The first upload's task is awaited before the second result is checked.
            awaitUploadTask();
        }
    }

    @Test
    public void uploadType1EndsWithTheServerReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        RnHost host = host(true);
        JSONObject picked = pick(host, "{\"type\":\"img\",\"uploadType\":1,\"uploadUrl\":\"" + server.url("/up") + "\"}", 60001, png("b.png")).getJSONObject(0);
        JSONObject done = process(host, picked.getString("fileId"), 3);
        assertEquals("{\"ok\":1}", new String(Base64.getDecoder().decode(done.getString("webCallBack")), StandardCharsets.UTF_8));
        // uploadType 1 sends exactly one request.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aDroppedConnectionFailsWithItsMessage() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        RnHost host = host(true);
        // No uploadType is given, and the dropped connection still ends at status 2 with a
        // message.
        JSONObject picked = pick(host, "{\"type\":\"img\",\"uploadUrl\":\"" + server.url("/up") + "\"}", 60001, png("c.png")).getJSONObject(0);
        JSONObject failed = process(host, picked.getString("fileId"), 2);
        assertFalse(failed.getString("errMsg").isEmpty());
        awaitUploadTask();
    }

    @Test
    public void fileTypeChecksSuffixAndPdfPagesAndInlinesTheRest() throws Exception {
        RnHost host = host(true);
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(txt.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        File ok = pdf("ok.pdf", 1);
        // fileSuffix is a JSON array written inside a string, and pdfLimitPage allows one page.
        // The results follow pick order: the txt file fails the suffix check, the two-page PDF
        // fails the page limit, and the one-page PDF passes.
        JSONArray results = pick(host, "{\"type\":\"file\",\"fileSuffix\":\"[\\\"pdf\\\"]\",\"pdfLimitPage\":1}", 60002,
                txt, pdf("long.pdf", 2), ok);
        assertEquals("文件类型不正确", results.getJSONObject(0).getString("errMsg"));
        assertEquals(2, results.getJSONObject(0).getIntValue("status"));
        assertEquals("页数超过最大限制", results.getJSONObject(1).getString("errMsg"));
        assertEquals(1, results.getJSONObject(2).getIntValue("status"));
        // An accepted file is returned inline as the Base64 of its bytes in fileStream.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(ok.toPath())), results.getJSONObject(2).getString("fileStream"));
        // A suffix list that fails to parse keeps the one before.
        results = pick(host, "{\"fileSuffix\":\"pdf,txt\"}", 60002, txt);
        // A txt file is still refused here, so the ["pdf"] list from the earlier pick still
        // applies on this module.
        assertEquals("文件类型不正确", results.getJSONObject(0).getString("errMsg"));
    }

    @Test
    public void cameraPhotoIsWrittenThroughTheFileProviderThenUploaded() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"photo\":1}"));
        RnHost host = host(true);
        WcFileModule module = host.module("WcFileModule");
        RnHost.Answer answer = new RnHost.Answer();
        // The "camera" type starts ACTION_IMAGE_CAPTURE with an output URI from the app's file
        // provider.
        module.selectedUpload("{\"type\":\"camera\",\"uploadUrl\":\"" + server.url("/up") + "\"}", answer);
        Intent camera = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("andorid.aldeza.yunzhan.com.myapplication.fileprovider", output.getAuthority());
        // Writes the photo bytes to the output URI, as a camera app would.
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png")));
        }
        // The camera result comes with null data, so the photo is read from the output URI given
        // earlier.
        host.activityResult(60003, Activity.RESULT_OK, null);
        JSONObject picked = JSON.parseObject(answer.text()).getJSONArray("data").getJSONObject(0);
        assertEquals(1, picked.getIntValue("status"));
        process(host, picked.getString("fileId"), 3);
        // A body over 200 bytes shows that the written image was uploaded, not an empty file.
        assertTrue(server.takeRequest().getBodySize() > 200);
        awaitUploadTask();
    }

    @Test
    public void attributesOfAPickedPdfAndThumbnailOfAPickedImage() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The system's low-memory threshold has no part in what the app's heap can still hold.
        memory.threshold = 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        RnHost host = host(true);
        // With thumbnail set to 1, one pick returns a two-page PDF followed by a PNG.
        JSONArray results = pick(host, "{\"type\":\"file\",\"thumbnail\":1}", 60002, pdf("two.pdf", 2), png("d.png"));
        WcFileModule module = host.module("WcFileModule");
        RnHost.Answer answer = new RnHost.Answer();
        module.getAttrInfo(results.getJSONObject(0).getString("fileId"), answer);
        JSONObject attr = JSON.parseObject(answer.text()).getJSONObject("data");
        assertEquals(2, attr.getIntValue("pageCount"));
        // A4 is 210 mm wide, and 210 / 25.4 × 72 ≈ 595.276 PDF points, which is the width of page
        // 2.
        assertEquals(595.27563f, attr.getJSONArray("pageSize").getJSONObject(1).getFloatValue("width"), 0.01f);
        assertFalse(attr.getString("thumbnail").isEmpty());
        // getThumbnail of the picked image answers non-empty data.
        module.getThumbnail(results.getJSONObject(1).getString("fileId"), answer);
        assertFalse(JSON.parseObject(answer.text()).getString("data").isEmpty());
        // Memory the heap already uses is not free for a thumbnail.
        assertFalse(WcMemoryUtils.isMemoryEnough(Runtime.getRuntime().maxMemory() - 10L * 1024 * 1024 - 1));
    }
}
