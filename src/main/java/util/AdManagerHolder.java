package util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** 广告SDK的初始化入口 */
public final class AdManagerHolder {

    public static final String AD_APP_ID = "YOUR_AD_APP_ID"; // 自行申请

    public static TTAdSdk.InitCallback initCallback;

    private AdManagerHolder() {
    }

    public static void init(Context context) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(AD_APP_ID)
                .build();
        TTAdSdk.init(context.getApplicationContext(), config, initCallback);
    }
}
