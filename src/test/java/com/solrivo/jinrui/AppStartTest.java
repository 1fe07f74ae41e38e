package com.solrivo.jinrui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import server.ProxyServerBase;
import util.AdManagerHolder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The start. Also the README's start command: it prints what the app shows. */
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

    /** A local server that cannot listen, as when binding its port fails. */
    @Implements(ProxyServerBase.class)
    public static class UnboundServer {
        @Implementation
        protected void __constructor__() throws IOException {
            throw new IOException("bind failed");
        }
    }

    /** When the local server cannot listen, the start goes on and the WebView is given no port. */
    @Test
    @Config(shadows = UnboundServer.class, instrumentedPackages = "server.ProxyServerBase")
    public void startGoesOnWhenTheLocalServerCannotListen() {
        MainActivity activity = Launch.start();
        assertNull(activity.proxyServer);
        assertEquals("http://localhost:-1", shadowOf(activity.webView).getLastLoadedUrl());
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    /** The page's links: http(s) stay in the WebView, other schemes go to the system. */
    @Test
    public void webLinksStayAndOtherSchemesGoToTheSystem() {
        MainActivity activity = Launch.start();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://share.example/h5/")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("weixin://wap/pay?prepayid=1")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", intent.getDataString());
    }

    /** The local server answers assets, the two caches, and 404 for what is not there. */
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
