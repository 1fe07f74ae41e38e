package com.solrivo.jinrui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import services.AppUpdateChecker;
import util.AdManagerHolder;

/** Starts MainActivity as Android does, and reads what it answers. */
final class Launch {

    private Launch() {
    }

    static ActivityController<MainActivity> controller() {
        // the app keeps these for the process; each test is a new process
        AppUpdateChecker.instance = null;
        AdManagerHolder.initCallback = null;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity start() {
        return controller().get();
    }

    static String lastJs(MainActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** HTTP status and body of a GET. */
    static String[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            return new String[] {String.valueOf(code), out.toString(StandardCharsets.UTF_8)};
        }
    }
}
