/*
 * Bridges ad SDK callbacks to the Flutter side: each callback logs through AdMediationBase, and
 * many also post a map with adType and onAdMethod keys to EventSinkHolder.sink, which does nothing
 * when no sink is set. Reward callbacks read and clear RewardAdState and interstitial callbacks
 * read and clear InterstitialAdState, so those holders must be filled before the SDK fires load or
 * render events. onDownloadConfirm builds and shows a confirmation dialog with an embedded
 * WebView. The companion holds static helpers that list the app's APK files, scan them for native
 * library entries, and read a file path from a content query.
 */
package ads.flutter

import ad.mediation.util.AdMediationBase
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.datastore.preferences.protobuf.a_2
import channel.EventSinkHolder
import com.baidu.mobads.sdk.api.BiddingListener
import com.baidu.mobads.sdk.api.INativeVideoListener
import com.qq.e.ads.interstitial2.ADRewardListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.util.AdError
import download.DownloadConfirmDialog
import download.DownloadConfirmHolder
import download.DownloadWebViewClient
import interstitial.InterstitialAdState
import loader.AdLoaderParams
import reward.RewardAdState
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.HashSet
import java.util.regex.Pattern
import java.util.zip.ZipFile

// kind selects which branch the callbacks shared by several ad types take.
class AdEventBridge(
    val kind: Int,
) : DownloadConfirmListener, ADRewardListener, UnifiedInterstitialADListener,
    RewardVideoADListener, NativeADMediaListener, INativeVideoListener, BiddingListener {

    /**
     * Builds with kind 6, which matches no branch in the kind switches here, so bidding results
     * take the loss label and the reward and cache callbacks take their reward-video branch.
     */
    constructor(params: AdLoaderParams) : this(6)

    override fun onBiddingResult(won: Boolean, message: String?, map: HashMap<*, *>?) {
        // The label text is chosen by kind alone, alternating win and loss per value, while won
        // and message are forwarded unchanged to a_2.w; for example kind 8 logs the win label and
        // kind 9 the loss label whatever won holds.
        when (kind) {
            8 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            9 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            10 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            11 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            12 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            13 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            14 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            15 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            16 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            17 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            18 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            19 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            20 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            21 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            22 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            23 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            24 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            25 -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
            26 -> a_2.w("baidu-onBiddingResult-win: ", "msg: ", message, won)
            else -> a_2.w("baidu-onBiddingResult-loss: ", "msg: ", message, won)
        }
    }

    override fun onCompletion() {
    }

    override fun onDownloadConfirm(activity: Activity, scenes: Int, url: String?, callBack: DownloadConfirmCallBack?) {
        Log.d("DownloadConfirmHelper", "scenes:$scenes info url:$url")
        // Activity, callback and url are stored on the dialog before it is shown, so the dialog's
        // own handlers can reach them later.
        val dialog = DownloadConfirmDialog(activity, R.style.AlertDialogStyle)
        dialog.isCancelable = false
        dialog.activity = activity
        dialog.callback = callBack
        dialog.url = url
        // Orientation is read once and used both for the dialog's own field and to pick the
        // background below.
        val orientation = activity.resources.configuration.orientation
        dialog.orientation = orientation
        // requestWindowFeature has to precede setContentView on an Android dialog, and every
        // findViewById below depends on the content view already being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.layout_download_confirm_dialog)
        val confirmDialogLayout = dialog.findViewById<View>(R.id.dialog_holder)
        // Portrait and landscape each have a background. Any other value keeps the layout's own.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            confirmDialogLayout.setBackgroundResource(R.drawable.confirm_dialog_bg_portrait)
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            confirmDialogLayout.setBackgroundResource(R.drawable.confirm_dialog_bg)
        }
        dialog.iconView = dialog.findViewById(R.id.iv_ad_icon)
        // The dialog itself is the click listener for the icon and both buttons, so what those
        // clicks do lives in DownloadConfirmDialog.
        dialog.iconView.setOnClickListener(dialog)
        dialog.primaryButton = dialog.findViewById(R.id.btn_primary)
        dialog.primaryButton.setOnClickListener(dialog)
        dialog.secondaryButton = dialog.findViewById(R.id.btn_secondary)
        dialog.secondaryButton.setOnClickListener(dialog)
        dialog.progressBar = dialog.findViewById(R.id.pb_privacy)
        dialog.container = dialog.findViewById(R.id.fl_click_open_container)
        val webContainer = dialog.findViewById<FrameLayout>(R.id.fl_webview_holder)
        // A new WebView is built on the activity for each confirmation, with JavaScript on and a
        // client that is handed the dialog, then placed in the holder frame.
        dialog.webView = WebView(activity)
        dialog.webView.settings.javaScriptEnabled = true
        dialog.webView.setWebViewClient(DownloadWebViewClient(dialog))
        webContainer.addView(dialog.webView)
        // Bit 256 of scenes is tested as a flag; when set, the secondary button gets a different
        // label and the scene value is logged with that bit cleared, so scenes 257 logs real
        // scenes 1.
        if (scenes and 256 != 0) {
            dialog.secondaryButton.text = "立即安装"
            Log.d("DownloadConfirmHelper", "real scenes:${(scenes and 256.inv())}")
        }
        dialog.show()
    }

    override fun onADClick() {
        AdMediationBase.logError("RewardVideoAd  激励视频广告被点击")
        val map = mapOf(
            "adType" to "rewardAd",
            "onAdMethod" to "onClick",
        )
        // Each event map goes through the same nullable sink; with no listener attached the call
        // is skipped and the event is not kept.
        EventSinkHolder.sink?.success(map)
    }

    override fun onADClose() {
        AdMediationBase.logError("RewardVideoAd  激励视频广告被关闭")
        val map = mapOf(
            "adType" to "rewardAd",
            "onAdMethod" to "onClose",
        )
        EventSinkHolder.sink?.success(map)
        // The reward ad is dropped only after the close event is posted; later callbacks that read
        // RewardAdState.ad then see null.
        RewardAdState.ad = null
    }

    override fun onADExpose() {
        AdMediationBase.logError("RewardVideoAd  激励视频广告曝光")
        val map = mapOf(
            "adType" to "rewardAd",
            "onAdMethod" to "onExpose",
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onADLoad() {
        AdMediationBase.logError("RewardVideoAd  激励广告加载成功")
        // The download confirm listener is attached only when confirmDownload is set and an ad is
        // held; a null ad skips the call without error.
        if (RewardAdState.confirmDownload) {
            RewardAdState.ad?.setDownloadConfirmListener(DownloadConfirmHolder.listener)
        }
    }

    override fun onADShow() {
        AdMediationBase.logError("RewardVideoAd  激励视频广告页面展示")
        val map = mapOf(
            "adType" to "rewardAd",
            "onAdMethod" to "onShow",
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onError() {
    }

    override fun onError(adError: AdError?) {
        // Code and message are read through safe calls and are posted as null when the SDK passes
        // no error object.
        AdMediationBase.logError("RewardVideoAd  广告流程出错 ${adError?.errorCode} ${adError?.errorMsg}")
        val map = mapOf(
            "adType" to "rewardAd",
            "onAdMethod" to "onFail",
            "code" to adError?.errorCode,
            "message" to adError?.errorMsg,
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onReward(info: Map<String, Any>?) {
        // Kind 3 reports the reward as an interstitial verify event carrying only transId; every
        // other kind adds the reward name and amount held in RewardAdState. Both branches force
        // info non-null, so a null map throws before anything is posted.
        when (kind) {
            3 -> {
                AdMediationBase.logError("InterstitialAd  激励奖励 $info")
                val map = mapOf(
                    "adType" to "interactAd",
                    "onAdMethod" to "onVerify",
                    "transId" to info!!["transId"],
                )
                EventSinkHolder.sink?.success(map)
            }
            else -> {
                AdMediationBase.logError("RewardVideoAd  激励视频广告激励发放 $info")
                val map = mapOf(
                    "adType" to "rewardAd",
                    "onAdMethod" to "onVerify",
                    "transId" to info!!["transId"],
                    "rewardName" to RewardAdState.rewardName,
                    "rewardAmount" to RewardAdState.rewardAmount,
                )
                EventSinkHolder.sink?.success(map)
            }
        }
    }

    override fun onVideoCached() {
        // Kind 4 only logs. Other kinds post exactly one of onECPM or onReady depending on
        // RewardAdState.ecpmEnabled, and the ECPM values are null when no ad is held.
        when (kind) {
            4 -> AdMediationBase.logError("InterstitialAd  插屏全屏视频视频广告，视频素材下载完成")
            else -> {
                AdMediationBase.logError("RewardVideoAd  激励广告视频素材缓存成功")
                if (RewardAdState.ecpmEnabled) {
                    val map = mapOf(
                        "adType" to "rewardAd",
                        "onAdMethod" to "onECPM",
                        "ecpmLevel" to RewardAdState.ad?.ecpmLevel,
                        "ecpm" to RewardAdState.ad?.ecpm,
                    )
                    EventSinkHolder.sink?.success(map)
                } else {
                    val map = mapOf(
                        "adType" to "rewardAd",
                        "onAdMethod" to "onReady",
                    )
                    EventSinkHolder.sink?.success(map)
                }
            }
        }
    }

    override fun onVideoComplete() {
        AdMediationBase.logError("RewardVideoAd  激励视频广告视频素材播放完毕")
        val map = mapOf(
            "adType" to "rewardAd",
            "onAdMethod" to "onFinish",
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onADReceive() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频广告加载完毕  ${InterstitialAdState.confirmDownload}")
        // Same rule as the reward load callback, applied to the interstitial state holder.
        if (InterstitialAdState.confirmDownload) {
            InterstitialAdState.ad?.setDownloadConfirmListener(DownloadConfirmHolder.listener)
        }
    }

    override fun onADOpened() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频广告展开时回调")
        val map = mapOf(
            "adType" to "interactAd",
            "onAdMethod" to "onShow",
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onADExposure() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频广告曝光时回调")
        val map = mapOf(
            "adType" to "interactAd",
            "onAdMethod" to "onExpose",
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onADClicked() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频广告点击时回调")
        val map = mapOf(
            "adType" to "interactAd",
            "onAdMethod" to "onClick",
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onADLeftApplication() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频视频广告，渲染成功")
    }

    override fun onADClosed() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频广告关闭时回调")
        val map = mapOf(
            "adType" to "interactAd",
            "onAdMethod" to "onClose",
        )
        // The close event goes out first, then the ad is closed, destroyed and cleared, so
        // InterstitialAdState.ad is null afterwards.
        EventSinkHolder.sink?.success(map)
        InterstitialAdState.ad?.close()
        InterstitialAdState.ad?.destroy()
        InterstitialAdState.ad = null
    }

    override fun onNoAD(adError: AdError?) {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频视频广告，加载失败  ${adError?.errorCode}  ${adError?.errorMsg}")
        val map = mapOf(
            "adType" to "interactAd",
            "onAdMethod" to "onFail",
            "code" to adError?.errorCode,
            "message" to adError?.errorMsg,
        )
        EventSinkHolder.sink?.success(map)
    }

    override fun onPause() {
    }

    override fun onRenderFail() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频视频广告，渲染失败")
        // Render failure has no SDK error object, so a fixed code 0 and a fixed message are sent,
        // and the ad is torn down the same way as on close.
        val map = mapOf(
            "adType" to "interactAd",
            "onAdMethod" to "onFail",
            "code" to 0,
            "message" to "插屏全屏视频视频广告渲染失败",
        )
        EventSinkHolder.sink?.success(map)
        InterstitialAdState.ad?.close()
        InterstitialAdState.ad?.destroy()
        InterstitialAdState.ad = null
    }

    override fun onRenderSuccess() {
        AdMediationBase.logError("InterstitialAd  插屏全屏视频视频广告，渲染成功")
        // Posts exactly one of onECPM or onReady depending on InterstitialAdState.ecpmEnabled; the
        // ECPM values are null when no ad is held.
        if (InterstitialAdState.ecpmEnabled) {
            val map = mapOf(
                "adType" to "interactAd",
                "onAdMethod" to "onECPM",
                "ecpmLevel" to InterstitialAdState.ad?.ecpmLevel,
                "ecpm" to InterstitialAdState.ad?.ecpm,
            )
            EventSinkHolder.sink?.success(map)
        } else {
            val map = mapOf(
                "adType" to "interactAd",
                "onAdMethod" to "onReady",
            )
            EventSinkHolder.sink?.success(map)
        }
    }

    override fun onRenderingStart() {
    }

    override fun onResume() {
    }

    override fun onVideoClicked() {
        // The native video callbacks only write tagged log lines; none of them posts to the sink.
        AdMediationBase.logMediationTagged("GdtBanner-gdtNativeAd", "onVideoClicked")
    }

    override fun onVideoInit() {
        AdMediationBase.logMediationTagged("GdtBanner-gdtNativeAd", "onVideoInit: ")
    }

    override fun onVideoLoading() {
        AdMediationBase.logMediationTagged("GdtBanner-gdtNativeAd", "onVideoLoading: ")
    }

    override fun onVideoReady() {
        AdMediationBase.logMediationTagged("GdtBanner-gdtNativeAd", "onVideoReady")
    }

    override fun onVideoLoaded(duration: Int) {
        AdMediationBase.logMediationTagged("GdtBanner-gdtNativeAd", "onVideoLoaded: ")
    }

    override fun onVideoStart() {
        AdMediationBase.logMediationTagged("GdtBanner-gdtNativeAd", "onVideoStart")
    }

    override fun onVideoPause() {
    }

    override fun onVideoResume() {
    }

    override fun onVideoStop() {
        AdMediationBase.logMediationTagged("GdtBanner-gdtNativeAd", "onVideoStop")
    }

    override fun onVideoError(adError: AdError?) {
    }

    override fun onVideoCompleted() {
    }

    companion object {
        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            // The base APK comes first, then split APKs in the order the system lists them; two
            // splits give an array of three with the base at index 0, and a null or empty split
            // list gives just the base.
            val applicationInfo = context.applicationInfo
            val baseApk = applicationInfo.sourceDir
            val splitApks = applicationInfo.splitSourceDirs
            return if (splitApks != null && splitApks.size > 0) {
                Array(splitApks.size + 1) { i ->
                    if (i == 0) baseApk else splitApks[i - 1]
                }
            } else {
                arrayOf(baseApk)
            }
        }

        @JvmStatic
        fun listAbiLibNames(context: Context, libName: String): Array<String> {
            // Matches entries shaped lib/<abi>/<libName> and captures the abi segment, which
            // cannot contain a separator; lib/arm64-v8a/libx.so with libName libx.so captures
            // arm64-v8a. libName is joined in unescaped, so regex characters in it, such as the
            // dot, act as pattern syntax.
            val abiPattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libName)
            // A set, so an ABI found in several APKs appears once, and the returned order follows
            // the hash set rather than APK order.
            val abiList = HashSet<String>()
            val apkPaths = getApkPaths(context)
            for (apkPath in apkPaths) {
                // An APK that cannot be opened is skipped rather than failing the whole scan.
                val zip: ZipFile = try {
                    ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (ioe: IOException) {
                    continue
                }
                val entries = zip.entries()
                while (entries.hasMoreElements()) {
                    val name = entries.nextElement().name
                    val libMatcher = abiPattern.matcher(name)
                    if (libMatcher.matches()) {
                        abiList.add(libMatcher.group(1))
                    }
                }
                // Close errors are ignored so the ABIs already found are still returned.
                try {
                    zip.close()
                } catch (ioe: IOException) {}
            }
            return abiList.toTypedArray<String>()
        }

        /**
         * Returns the first lib/<abi>/<libName> entry found, checking APKs in getApkPaths order
         * and, within one APK, abis in array order, so the caller's abi order is its preference.
         * On success the ZipFile is left open inside the result and the caller owns closing it; on
         * a miss that file is closed and the next APK tried, and null means no APK held a match.
         */
        @JvmStatic
        fun findLibraryInApks(context: Context, abis: Array<String>, libName: String, logger: LogSink): ApkLibEntry? {
            val apkPaths = getApkPaths(context)
            for (apk in apkPaths) {
                var apkFile: ZipFile? = null
                // 尝试从不同的 Apk 里查找该文件, 最多尝试 5 次.
                for (j in 0..4) {
                    try {
                        apkFile = ZipFile(File(apk), ZipFile.OPEN_READ)
                        break
                    } catch (ioe: IOException) {}
                }
                // apkFile stays null when all five open attempts fail, and that APK is skipped.
                if (apkFile != null) {
                    for (i in 0..4) {
                        for (abi in abis) {
                            val targetLibPath = "lib" + File.separatorChar + abi + File.separatorChar + libName
                            logger.log("Looking for %s in APK %s...", targetLibPath, apk)
                            val targetEntry = apkFile.getEntry(targetLibPath)
                            if (targetEntry != null) {
                                val result = ApkLibEntry(0)
                                result.zip = apkFile
                                result.entry = targetEntry
                                return result
                            }
                        }
                    }
                    try {
                        apkFile.close()
                    } catch (ioe: IOException) {}
                }
            }
            return null
        }

        /**
         * A null closeable is a no-op and an IOException from close is swallowed; any other
         * exception still propagates.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ioe: IOException) {
            }
        }

        /**
         * Returns the DATA column of the first matching row, or null when the query yields no
         * cursor or no rows. getColumnIndexOrThrow throws if the provider lacks that column, and
         * the finally block still closes the cursor.
         */
        @JvmStatic
        fun queryDataPath(context: Context, contentUri: Uri, whereClause: String?, whereParams: Array<String>?): String? {
            var cursor: Cursor? = null
            return try {
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                cursor = context.contentResolver.query(contentUri, projection, whereClause, whereParams, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    cursor.getString(columnIndex)
                } else {
                    null
                }
            } finally {
                cursor?.close()
            }
        }
    }
}
