package core;

import android.util.Log;
import android.webkit.ValueCallback;

/** 记录执行 JS 的返回值 */
public class JsResultCallback implements ValueCallback<String> {

    @Override
    public void onReceiveValue(String value) {
        Log.d("WebView", "JS返回: " + value);
    }
}
