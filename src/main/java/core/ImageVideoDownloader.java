package core;

import android.os.AsyncTask;
import android.util.Log;

import com.solrivo.jinrui.MainActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片（kind 0）或视频（kind 1）到缓存文件，完成后在主线程通知页面
 * onImageDownloaded / onVideoDownloaded。下载失败不留下残缺文件。
 */
public class ImageVideoDownloader extends AsyncTask<String, Void, Boolean> {

    private final MainActivity activity;
    private final File file;
    private final int kind;

    public ImageVideoDownloader(MainActivity activity, File file, int kind) {
        this.activity = activity;
        this.file = file;
        this.kind = kind;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("无法保存 " + file);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("Download", "下载失败: " + urls[0], e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success) {
            return;
        }
        String name = file.getName();
        String id = name.substring(0, name.lastIndexOf('.'));
        JSONObject request = (kind == 0 ? activity.imageRequests : activity.videoRequests).get(id);
        activity.callJs(kind == 0 ? "onImageDownloaded" : "onVideoDownloaded",
                request == null ? null : request.toString());
    }
}
