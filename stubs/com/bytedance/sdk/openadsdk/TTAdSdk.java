/*
 * Stand-in for the ad SDK, which these machines cannot have: only the members that the app calls.
 * It serves placeholder ads at once: an ad loads for any code id, an empty one fails, and a shown
 * ad calls its listeners (shown, reward for a reward ad, then closed on the main thread).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
