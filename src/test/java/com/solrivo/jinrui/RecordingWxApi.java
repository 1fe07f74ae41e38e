/*
 * Implements IWXAPI with no WeChat app behind it: sendReq appends each request to the sent list in
 * call order, and the methods that report presence or success return the installed flag fixed at
 * construction. Tests read sent by index, so the first request a test triggers is sent.get(0). The
 * nested Factory, when registered as a Robolectric shadow of WXAPIFactory, returns whatever api
 * its static field holds, so code that builds its own api receives the recording one.
 */
package com.solrivo.jinrui;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** In the WeChat app's place, which these machines lack: records every request that the app sends. */
final class RecordingWxApi implements IWXAPI {

    /**
     * Kept in call order and never cleared, so one instance used for several calls in a test
     * accumulates them.
     */
    final List<BaseReq> sent = new ArrayList<>();
    /**
     * The fixed answer of registerApp, isWXAppInstalled, openWXApp, sendReq and sendResp.
     */
    private final boolean installed;

    RecordingWxApi(boolean installed) {
        this.installed = installed;
    }

    /** Hands the recording api to code that creates its own through WXAPIFactory.createWXAPI(context, appId). */
    @Implements(WXAPIFactory.class)
    public static class Factory {
        /**
         * Static, so it must be set before the code under test calls createWXAPI; until then
         * createWXAPI returns null.
         */
        static IWXAPI api;

        /**
         * Replaces the real factory method only in tests whose config lists Factory as a shadow;
         * context and appId are ignored.
         */
        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId) {
            return api;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        return installed;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return installed;
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return installed;
    }

    @Override
    public int getWXAppSupportAPI() {
        // Returns 0 whatever installed is.
        return 0;
    }

    @Override
    public boolean openWXApp() {
        return installed;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Records before answering, so the request lands in sent even when installed is false.
        sent.add(req);
        return installed;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return installed;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
