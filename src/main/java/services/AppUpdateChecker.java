package services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：prepare() 读取已安装的版本号；版本接口返回
 * {"data":{"versionCode":..,"versionName":..,"downloadUrl":..}} 比已安装的新时弹窗引导下载。
 */
public class AppUpdateChecker {

    public static AppUpdateChecker instance;

    private final Activity activity;
    private long installedVersionCode;

    public AppUpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void prepare() {
        try {
            installedVersionCode = PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppUpdate", "读取版本号失败", e);
        }
    }

    public void onLatestVersion(String body) {
        try {
            JSONObject latest = new JSONObject(body).getJSONObject("data");
            if (latest.getLong("versionCode") <= installedVersionCode) {
                return;
            }
            Uri downloadUrl = Uri.parse(latest.getString("downloadUrl"));
            new AlertDialog.Builder(activity)
                    .setTitle("发现新版本 " + latest.optString("versionName"))
                    .setMessage("是否下载新版本？")
                    .setPositiveButton("立即更新",
                            (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, downloadUrl)))
                    .setNegativeButton("以后再说", null)
                    .show();
        } catch (JSONException e) {
            Log.e("AppUpdate", "版本信息解析失败: " + body, e);
        }
    }
}
