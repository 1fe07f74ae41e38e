package core;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.solrivo.jinrui.MainActivity;

/** 全屏视频：加载后保存并播放，关闭后清除 */
public class FullScreenAdListener implements TTAdNative.FullScreenVideoAdListener,
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private final MainActivity activity;

    public FullScreenAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        Log.e("FullScreenAd", "全屏视频加载失败 code=" + code + " " + message);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        activity.fullScreenVideoAd = ad;
        activity.fullScreenAdLoaded = true;
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        ad.setFullScreenVideoAdInteractionListener(this);
        ad.showFullScreenVideoAd(activity);
    }

    @Override
    public void onAdShow() {
        Log.d("FullScreenAd", "全屏视频展示");
    }

    @Override
    public void onAdClose() {
        activity.fullScreenVideoAd = null;
        activity.fullScreenAdLoaded = false;
    }
}
