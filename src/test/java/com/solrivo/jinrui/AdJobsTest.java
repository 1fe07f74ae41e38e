package com.solrivo.jinrui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Launch.start();
    }

    private void startSdk() {
        activity.setAgreementAgreed(true);
        activity.initAdSdk();
        assertTrue(activity.adSdkReady);
    }

    /** The SDK starts only once the agreement is agreed. */
    @Test
    public void sdkStartsOnlyAfterAgreement() {
        activity.initAdSdk();
        assertFalse(activity.adSdkReady);

        startSdk();
    }

    /** A reward ad loads, shows, and its reward reaches the page with the slot id. */
    @Test
    public void rewardAdRewardReachesThePage() {
        startSdk();
        activity.startAdPangle("{\"codeId\":\"reward-1\",\"userId\":\"u1\"}");

        assertNotNull(activity.rewardVideoAd);
        assertTrue(activity.rewardAdLoaded);
        assertTrue(Launch.lastJs(activity).contains("window.adSuccessFun(\"reward-1\")"));
    }

    /** Before the SDK is ready a Toast and adFailFun; a load error reaches adFailFun too. */
    @Test
    public void rewardAdFailuresReachAdFailFun() {
        activity.startAdPangle("{\"codeId\":\"reward-1\",\"userId\":\"u1\"}");
        assertEquals("广告sdk未初始化成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Launch.lastJs(activity).contains("window.adFailFun(\"广告SDK未初始化\")"));
        assertNull(activity.rewardVideoAd);

        startSdk();
        activity.startAdPangle("{\"codeId\":\"\",\"userId\":\"u1\"}");
        assertTrue(Launch.lastJs(activity).contains("window.adFailFun(\"code id is empty\")"));
        assertFalse(activity.rewardAdLoaded);
    }

    /** Nothing before the SDK is ready; then the ad is kept and shown, and cleared when it closes. */
    @Test
    public void fullScreenAdIsKeptWhileShownThenCleared() {
        activity.startFullScreenAd("full-1");
        assertNull(activity.fullScreenVideoAd);

        startSdk();
        activity.startFullScreenAd("full-1");
        assertNotNull(activity.fullScreenVideoAd);
        assertTrue(activity.fullScreenAdLoaded);

        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.fullScreenVideoAd);
        assertFalse(activity.fullScreenAdLoaded);
    }

    /** The splash view is shown in ad_container and removed when it closes or a load fails. */
    @Test
    public void splashAdShowsInContainerUntilClosedOrFailed() {
        activity.startSplashScreenAd("splash-1");
        assertEquals(1, activity.adContainer.getChildCount());
        activity.adContainer.getChildAt(0).performClick();
        assertEquals(0, activity.adContainer.getChildCount());

        activity.startSplashScreenAd("splash-1");
        activity.startSplashScreenAd("");
        assertEquals(0, activity.adContainer.getChildCount());
    }
}
