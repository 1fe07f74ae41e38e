package core;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.solrivo.jinrui.MainActivity;

/** 开屏广告：广告视图放进 ad_container，关闭或失败时移除 */
public class SplashAdListener implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {

    private final MainActivity activity;

    public SplashAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        Log.e("SplashAd", "开屏广告加载失败 code=" + code + " " + message);
        activity.adContainer.removeAllViews();
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        View view = ad.getSplashView();
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(view);
        ad.setSplashInteractionListener(this);
    }

    @Override
    public void onAdClose() {
        activity.adContainer.removeAllViews();
    }
}
