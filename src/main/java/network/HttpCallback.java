package network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import services.AppUpdateChecker;

/** kind 1：把版本接口的返回交给 AppUpdateChecker（主线程）；失败只记录日志 */
public class HttpCallback implements Callback {

    private final int kind;
    private final AppUpdateChecker updateChecker;

    public HttpCallback(int kind, AppUpdateChecker updateChecker) {
        this.kind = kind;
        this.updateChecker = updateChecker;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("Http", "请求失败: " + call.request().url(), e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body;
        try (Response r = response) {
            if (!r.isSuccessful()) {
                Log.e("Http", "请求失败: " + call.request().url() + " HTTP " + r.code());
                return;
            }
            body = r.body().string();
        }
        if (kind == 1) {
            new Handler(Looper.getMainLooper()).post(() -> updateChecker.onLatestVersion(body));
        }
    }
}
