package com.solrivo.jinrui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import network.HttpCallback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import services.AppUpdateChecker;

@RunWith(RobolectricTestRunner.class)
public class CacheAndUpdateTest {

    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/cover.jpg", 200, "jpeg bytes");
        serve("/episode", 200, "mp4 bytes");
        serve("/gone", 404, "");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Launch.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, int code, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private File cached(String name) {
        return new File(activity.getFilesDir(), name);
    }

    /** The cover is saved under its id and extension, then the page is told, and the local server has it. */
    @Test
    public void coverImageIsDownloadedCachedAndServed() throws Exception {
        String request = "{\"id\":\"d1\",\"cover\":\"" + base + "/cover.jpg\"}";
        activity.downloadDramaImage(request);
        Launch.await(() -> Launch.lastJs(activity) != null);

        assertEquals("jpeg bytes", Files.readString(cached("image_cache/d1.jpg").toPath()));
        assertTrue(Launch.lastJs(activity).contains("window.onImageDownloaded(\"{\\\"id\\\":\\\"d1\\\""));
        String local = "http://localhost:" + activity.proxyServer.serverSocket.getLocalPort();
        assertEquals("jpeg bytes", Launch.get(local + "/image_cache/d1.jpg")[1]);
    }

    /** A cached cover (png when the url names no type) answers at once; text that is not JSON does nothing. */
    @Test
    public void cachedCoverAnswersAtOnceAndBadJsonDoesNothing() throws Exception {
        activity.downloadDramaImage("not json");
        assertNull(Launch.lastJs(activity));

        Files.writeString(cached("image_cache/d2.png").toPath(), "old");
        activity.downloadDramaImage("{\"id\":\"d2\",\"cover\":\"" + base + "/nowhere\"}");
        assertTrue(Launch.lastJs(activity).contains("window.onImageDownloaded("));
        assertEquals("old", Files.readString(cached("image_cache/d2.png").toPath()));
    }

    /** The video is saved as <id>.mp4, then the page is told; a cached one answers at once. */
    @Test
    public void videoIsDownloadedThenAnsweredFromCache() throws Exception {
        String request = "{\"id\":\"v1\",\"videoUrl\":\"" + base + "/episode\"}";
        activity.downloadVideo(request);
        Launch.await(() -> Launch.lastJs(activity) != null);

        assertEquals("mp4 bytes", Files.readString(cached("video_cache/v1.mp4").toPath()));
        assertTrue(Launch.lastJs(activity).contains("window.onVideoDownloaded(\"{\\\"id\\\":\\\"v1\\\""));

        server.stop(0);
        activity.downloadVideo("{\"id\":\"v1\",\"videoUrl\":\"" + base + "/episode\",\"again\":1}");
        assertTrue(Launch.lastJs(activity).contains("window.onVideoDownloaded(\"{\\\"id\\\":\\\"v1\\\""));
        assertTrue(Launch.lastJs(activity).contains("again"));

        // the page's calls come on the WebView's JavaBridge thread: the answer waits for the main thread
        Thread bridge = new Thread(() -> activity.downloadVideo("{\"id\":\"v1\",\"videoUrl\":\"\",\"bridge\":1}"));
        bridge.start();
        bridge.join();
        assertFalse(Launch.lastJs(activity).contains("bridge"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.lastJs(activity).contains("bridge"));
    }

    /** A 404 or an unreachable server leaves no file, partial or whole, and tells the page nothing. */
    @Test
    public void failedDownloadsLeaveNoFile() throws Exception {
        activity.downloadVideo("{\"id\":\"v2\",\"videoUrl\":\"" + base + "/gone\"}");
        server.stop(0);
        activity.downloadVideo("{\"id\":\"v3\",\"videoUrl\":\"" + base + "/episode\"}");
        Launch.await(() -> ShadowLog.getLogsForTag("Download").size() == 2);

        assertEquals(2, ShadowLog.getLogsForTag("Download").size());
        assertEquals(0, cached("video_cache").list().length);
        assertNull(Launch.lastJs(activity));
    }

    /** The version answer from a local server, handed on as OkHttp hands it to the start's callback. */
    private void answerVersion(String body) throws Exception {
        serve("/api/version/latest", 200, body);
        Call call = new OkHttpClient().newCall(new Request.Builder().url(base + "/api/version/latest").build());
        new HttpCallback(1, AppUpdateChecker.instance).onResponse(call, call.execute());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A newer version opens a dialog whose button opens its download. */
    @Test
    public void newerVersionOpensDialogToItsDownload() throws Exception {
        answerVersion("{\"data\":{\"versionCode\":2,\"versionName\":\"1.1\",\"downloadUrl\":\"https://dl.example/app.apk\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://dl.example/app.apk", download.getDataString());
    }

    /** The installed version shows nothing; the start's own request, which cannot be answered here, is logged. */
    @Test
    public void sameVersionShowsNothingAndFailedRequestIsLogged() throws Exception {
        answerVersion("{\"data\":{\"versionCode\":1,\"versionName\":\"1.0\",\"downloadUrl\":\"https://dl.example/app.apk\"}}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Launch.await(() -> !ShadowLog.getLogsForTag("Http").isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLog.LogItem failure = ShadowLog.getLogsForTag("Http").get(0);
        assertEquals(Log.ERROR, failure.type);
        assertTrue(failure.msg.contains("https://api.example/api/version/latest"));
    }
}
