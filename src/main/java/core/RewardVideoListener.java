package core;

import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.solrivo.jinrui.MainActivity;

/** 激励视频：加载后保存广告，缓存好后播放，奖励发放时通知页面（带广告位id），出错时通知 adFailFun */
public class RewardVideoListener implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private final MainActivity activity;
    private final String adSlotId;

    public RewardVideoListener(MainActivity activity, String adSlotId) {
        this.activity = activity;
        this.adSlotId = adSlotId;
    }

    @Override
    public void onError(int code, String message) {
        Log.e("RewardAd", "激励视频加载失败 code=" + code + " " + message);
        activity.callJs("adFailFun", message);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        activity.rewardVideoAd = ad;
        activity.rewardAdLoaded = true;
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(this);
        ad.showRewardVideoAd(activity);
    }

    @Override
    public void onAdShow() {
        Log.d("RewardAd", "激励视频展示 " + adSlotId);
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        if (isRewardValid) {
            activity.callJs("adSuccessFun", adSlotId);
        }
    }

    @Override
    public void onAdClose() {
        Log.d("RewardAd", "激励视频关闭 " + adSlotId);
    }
}
