package callback;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.solrivo.jinrui.MainActivity;

/** 广告SDK初始化回调（kind 1：应用启动时注册）：成功后才允许加载广告 */
public class AdInitCallback implements TTAdSdk.InitCallback {

    private final int kind;
    private final MainActivity activity;

    public AdInitCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void success() {
        Log.d("AdInit", "广告SDK初始化成功 kind=" + kind);
        activity.adSdkReady = true;
    }

    @Override
    public void fail(int code, String message) {
        Log.e("AdInit", "广告SDK初始化失败 kind=" + kind + " code=" + code + " " + message);
        activity.adSdkReady = false;
    }
}
