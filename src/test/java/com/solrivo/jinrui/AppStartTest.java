package com.solrivo.jinrui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import util.AdManagerHolder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** J1: the start. Also the README's start command: it prints what the app shows. */
    @Test
    public void startLoadsThePageFromTheLocalServer() throws Exception {
        MainActivity activity = Launch.start();

        String url = shadowOf(activity.webView).getLastLoadedUrl();
        String[] page = Launch.get(url);
        System.out.println("WebView loaded " + url + "\n" + page[1]);

        assertEquals("http://localhost:" + activity.proxyServer.serverSocket.getLocalPort(), url);
        assertEquals("200", page[0]);
        try (InputStream asset = activity.getAssets().open("index.html")) {
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), page[1]);
        }
        assertSame(activity, shadowOf(activity.webView).getJavascriptInterface("Android"));
        assertSame(activity.findViewById(R.id.ad_container), activity.adContainer);
        assertNotNull(activity.wxLoginHelper.api);
        assertNotNull(activity.wxShareHelper.api);
        assertNotNull(AdManagerHolder.initCallback);
        assertTrue(activity.getOnBackPressedDispatcher().hasEnabledCallbacks());
    }

    /** J2: the local server answers assets, the two caches, and 404 for what is not there. */
    @Test
    public void localServerServesAssetsCachesAndNotFound() throws Exception {
        MainActivity activity = Launch.start();
        String base = "http://localhost:" + activity.proxyServer.serverSocket.getLocalPort();
        Files.writeString(new File(activity.getFilesDir(), "video_cache/v1.mp4").toPath(), "video");
        Files.writeString(new File(activity.getFilesDir(), "image_cache/i1.png").toPath(), "image");

        assertEquals(Launch.get(base + "/")[1], Launch.get(base + "/index.html")[1]);
        assertEquals("video", Launch.get(base + "/video_cache/v1.mp4")[1]);
        assertEquals("image", Launch.get(base + "/image_cache/i1.png")[1]);
        assertEquals("404", Launch.get(base + "/image_cache/none.png")[0]);
        assertEquals("404", Launch.get(base + "/missing.js")[0]);
    }
}
