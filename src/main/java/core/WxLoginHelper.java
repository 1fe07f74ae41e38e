package core;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/** 微信登录所用的 context 与 api */
public class WxLoginHelper {

    public Context context;
    public IWXAPI api;
}
