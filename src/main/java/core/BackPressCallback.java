package core;

import androidx.activity.OnBackPressedCallback;

import com.solrivo.jinrui.MainActivity;

/** 返回键：网页能后退则后退，否则关闭页面 */
public class BackPressCallback extends OnBackPressedCallback {

    private final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
