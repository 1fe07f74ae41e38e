/*
 * Stand-in for the ad SDK, which these machines cannot have: only the members that the app calls.
 * It serves placeholder ads at once: an ad loads for any code id, an empty one fails, and a shown
 * ad calls its listeners (shown, reward for a reward ad, then closed on the main thread).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdClose();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).post(listener::onAdClose);
    }
}
