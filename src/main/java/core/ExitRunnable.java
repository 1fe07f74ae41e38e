package core;

import com.solrivo.jinrui.MainActivity;

import util.AdManagerHolder;

/** 在主线程执行：0 退出应用，1 用户已同意协议时初始化广告SDK */
public class ExitRunnable implements Runnable {

    private final MainActivity activity;
    private final int kind;

    public ExitRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.finish();
        } else if (activity.agreementAgreed) {
            AdManagerHolder.init(activity);
        }
    }
}
