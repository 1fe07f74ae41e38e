/*
 * Robolectric tests of MainActivity's WeChat jobs: login, sharing a drama page or a QR code,
 * paying, handling the pay answer and confirming a merchant transfer. Each test puts a
 * RecordingWxApi where the code looks for its api (the login helper, the share helper, the WXPay
 * singleton, or the WXAPIFactory shadow) and then reads the requests it recorded. The pay-answer
 * test drives WXPayEntryActivity.onResp, takes the intent it starts, and delivers it to
 * MainActivity either as a new intent or as the launch intent, checking the JavaScript sent to the
 * page.
 */
package com.solrivo.jinrui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrivo.jinrui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pay.WXPay;
import services.WxShareHelper;

@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {

    /**
     * Reports WeChat as installed; JUnit makes a new test object for each test method, so sent
     * starts empty every time.
     */
    private final RecordingWxApi wechat = new RecordingWxApi(true);

    /** Without WeChat a Toast; with it an auth request for the user's info. */
    @Test
    public void loginAsksWeChatForUserInfo() {
        MainActivity activity = Launch.start();
        // This first call uses the api the activity built at start; no WeChat app is installed
        // under Robolectric, so the answer is the Toast.
        activity.webChatLogin("");
        assertEquals("微信未安装或不支持", ShadowToast.getTextOfLatestToast());

        // Replacing the api field after start is enough, because the login call is made through
        // this field.
        activity.wxLoginHelper.api = wechat;
        activity.webChatLogin("");
        SendAuth.Req req = (SendAuth.Req) wechat.sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_login", req.state);
    }

    /** The drama's share link, title, description and thumbnail, to chat or to moments. */
    @Test
    public void dramaIsSharedAsWebPageToChatOrMoments() {
        MainActivity activity = Launch.start();
        activity.wxShareHelper.api = wechat;
        String drama = "{\"contentId\":\"7\",\"episodeNumber\":\"3\",\"dramaTitle\":\"T\","
                + "\"descriptionText\":\"D\",\"invitationCode\":\"AB12\"}";
        activity.shareToWebChat(drama);
        activity.shareToWebMoments(drama);

        SendMessageToWX.Req chat = (SendMessageToWX.Req) wechat.sent.get(0);
        // Chat was shared first and moments second, so their requests sit at index 0 and 1 in that
        // order.
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) wechat.sent.get(1)).scene);
        // Traced from the JSON: contentId 7 gives dramaId=7, episodeNumber 3 gives episodeId=3 and
        // invitationCode AB12 is passed as is; dramaTitle and descriptionText become the message
        // title and description.
        assertEquals("https://share.example/h5/?dramaId=7&episodeId=3&invitationCode=AB12",
                ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertEquals("T", chat.message.title);
        assertEquals("D", chat.message.description);
        // The thumbnail is compared byte for byte after the same bitmapToBytes conversion, so a
        // different image or encoding in the share helper fails here.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), 2131165605);
        assertArrayEquals(WxShareHelper.bitmapToBytes(thumb), chat.message.thumbData);
    }

    /** A 400x400 QR image of the text, to chat; nothing without WeChat. */
    @Test
    public void qrCodeOfTheTextIsSharedToChat() throws Exception {
        MainActivity activity = Launch.start();
        // With installed false nothing is recorded, so the helper must check for WeChat before it
        // sends any request.
        activity.wxShareHelper.api = new RecordingWxApi(false);
        activity.shareQRCode("https://share.example/h5/?invitationCode=AB12");
        assertTrue(((RecordingWxApi) activity.wxShareHelper.api).sent.isEmpty());

        activity.wxShareHelper.api = wechat;
        activity.shareQRCode("https://share.example/h5/?invitationCode=AB12");
        SendMessageToWX.Req req = (SendMessageToWX.Req) wechat.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);

        // The thumbnail bytes decode to the 400x400 image; reading all 400*400 = 160000 pixels
        // lets ZXing read the code back.
        Bitmap qr = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(400, qr.getWidth());
        assertEquals(400, qr.getHeight());
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // HybridBinarizer turns the RGB pixels into black and white for QRCodeReader; the decoded
        // text must equal the shared text exactly.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        assertEquals("https://share.example/h5/?invitationCode=AB12", new QRCodeReader().decode(image).getText());
    }

    /** The order's values in a pay request, under its appid. */
    @Test
    public void payRequestCarriesTheOrder() {
        MainActivity activity = Launch.start();
        WXPay.getInstance(activity).api = wechat;
        // Each JSON key fills one PayReq field; packageValue is not in the JSON and must come out
        // as the fixed Sign=WXPay.
        activity.webChatPay("{\"appid\":\"wx1\",\"noncestr\":\"n\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                + "\"sign\":\"s\",\"timestamp\":\"1700000000\"}");

        PayReq req = (PayReq) wechat.sent.get(0);
        assertEquals("wx1", req.appId);
        assertEquals("p", req.partnerId);
        assertEquals("pp", req.prepayId);
        assertEquals("n", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("s", req.sign);
        assertEquals("Sign=WXPay", req.packageValue);
    }

    /**
     * Builds a WXPayEntryActivity, gives it a PayResp with the code, checks that it finishes, and
     * returns the intent it started, which the callers hand to MainActivity.
     */
    private static Intent payAnswer(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    /** WeChat's pay answer reaches the running MainActivity, or starts it. */
    @Test
    public void payAnswerReachesThePage() {
        ActivityController<MainActivity> main = Launch.controller();
        // errCode 0 leads to webPaySuccess, -2 to the cancel text and -1 to the failure text, each
        // read from the last JavaScript the WebView evaluated.
        main.newIntent(payAnswer(0));
        assertTrue(Launch.lastJs(main.get()).contains("window.webPaySuccess()"));
        main.newIntent(payAnswer(-2));
        assertTrue(Launch.lastJs(main.get()).contains("window.webPayFile(\"取消支付\")"));
        main.newIntent(payAnswer(-1));
        assertTrue(Launch.lastJs(main.get()).contains("window.webPayFile(\"支付失败\")"));

        // The same answer used as the launch intent of a new activity must also reach the page,
        // not only one delivered through newIntent.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, payAnswer(0)).setup().get();
        assertTrue(Launch.lastJs(started).contains("window.webPaySuccess()"));
    }

    /**
     * The api is created inside MainActivity through WXAPIFactory, so this test shadows the
     * factory and instruments it; the static field is set before Launch.start() so that creation
     * picks up the recording api.
     */
    @Test
    @Config(shadows = RecordingWxApi.Factory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
    public void transferConfirmationIsSent() {
        RecordingWxApi.Factory.api = wechat;
        MainActivity activity = Launch.start();
        activity.webChatOrderConfirmation("mchId=1&package=abc");

        // The query string passes through unchanged as req.query, under the
        // requestMerchantTransfer business type.
        WXOpenBusinessView.Req req = (WXOpenBusinessView.Req) wechat.sent.get(0);
        assertEquals("requestMerchantTransfer", req.businessType);
        assertEquals("mchId=1&package=abc", req.query);
    }
}
