/*
 * Routes callbacks from several ad, download, dialog and device-identifier interfaces through one
 * class, and what it does depends on what its target field holds. Each instance wraps one target:
 * a reward or banner ad holder, a download state holder, an AlertDialog.Builder, a Dialog, a cache
 * store, an engine context, a device manager or a thread pool. Every overridden method casts
 * target to the type its role expects before acting. Ad callbacks pack an event code and payload
 * into a SparseArray and hand it to the holder's callback, so listener events flow back to the
 * mediation layer. Only onVideoComplete branches on type, so callers must pair each instance with
 * the right target.
 */
package ads.event.router

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.Display
import android.view.WindowManager

import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.ss.android.downloadlib.activity.TTDelegateActivity
import com.solrivo.jinrui.MainActivity

import adlog.AdLogger

import alert.AlertHandle

import applog.BaseEvent
import applog.DeviceInfoProvider
import applog.DeviceManager
import applog.EngineContext
import applog.GeoCoordinate
import applog.IccIdProvider
import applog.StringUtils
import applog.UdidCache

import common.LoggerImpl
import common.ValueMatcher

import coolpad.DeviceIdManagerProxy
import coolpad.IDeviceIdManager

import devicemeta.DeviceMeta

import dialog.DialogBuilder
import dialog.DialogHandle

import download.DownloadHandler
import download.WxLoginHelper

import downloader.DownloadLog
import downloader.HandlerRegistry

import gdtads.AdErrorWrapper
import gdtads.RewardAd
import gdtads.RewardAdHolder
import gdtads.VideoAdHolder

import gdtbanner.GdtBannerAd
import gdtbanner.GdtBannerLoader

import home.DownloadStateHolder

import info.DownloadModel

import java.util.Collections
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import mediation.BridgeUtils

import model.ModelBox
import model.ModelManager

import monitor.DownloadMonitor

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import provider.CoolpadIdProvider

import storage.CacheStore

import threading.NamedThreadFactory

/**
 * A single instance serves only the interfaces that match its target. Calling a banner callback on
 * an instance whose target is a RewardAdHolder, for example, throws ClassCastException at the
 * first cast.
 */
class AdEventRouter : TTAppDownloadListener, DialogBuilder, UnifiedInterstitialMediaListener, RewardVideoADListener,
    DeviceInfoProvider, ValueMatcher, UdidCache, IccIdProvider, UnifiedBannerADListener, DialogHandle {
    /**
     * Each constructor sets this role tag: 0 for the singleton, 2 for the thread-pool form, 3 for
     * the dialog-builder form, and 9 when resolveValue wraps a cache store. Value 4 selects the
     * VideoAdHolder branch of onVideoComplete.
     */
    @JvmField
    val type: Int

    /**
     * Every method casts this object and acts on it. It is public and mutable so callers can
     * attach it after construction, as getInstance does.
     */
    @JvmField
    var target: Any? = null

    companion object {
        @JvmField
        @Volatile
        var instance: AdEventRouter? = null

        /**
         * Uses double-checked locking on a volatile field, so only one instance is created. Its
         * target is assigned inside apply before the instance is published, so other threads never
         * see it without RouterDelegate attached.
         */
        @JvmStatic
        fun getInstance(): AdEventRouter? {
            if (instance == null) {
                synchronized(AdEventRouter::class.java) {
                    if (instance == null) {
                        instance = AdEventRouter(0).apply {
                            target = RouterDelegate()
                        }
                    }
                }
            }
            return instance
        }

        //开始下载
        @JvmStatic
        fun startDownload(id: Long) {
            // Casts the box's model to DownloadModel, so an id whose model is another type throws.
            // The download URL then picks the registered handler.
            val box: ModelBox = ModelManager.INSTANCE.getModelBox(id)
            val handler: DownloadHandler? = HandlerRegistry.getInstance().findHandler((box.model as DownloadModel).downloadUrl)
            if (handler != null) {
                handler.start(true, true)
            } else {
                // With no handler for the URL, reports code 11 with the id to DownloadMonitor and
                // starts nothing.
                DownloadMonitor.report(11, id)
                DownloadLog.log("startDownload handler null")
            }
        }

        //打开下载Activity
        @JvmStatic
        fun openDownloadActivity(appInfoId: Long) {
            // Sends type 10 and the app info id as extras. FLAG_ACTIVITY_NEW_TASK is needed
            // because startActivity is called on a context that need not be an Activity.
            val intent = Intent(WxLoginHelper.getContext(), TTDelegateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", 10)
            intent.putExtra("app_info_id", appInfoId)
            // Starts the activity only when the helper returns a non-null context.
            if (WxLoginHelper.getContext() != null) {
                WxLoginHelper.getContext().startActivity(intent)
            }
        }
    }

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, target: Any?) {
        this.type = type
        this.target = target
    }

    /**
     * These video lifecycle callbacks need no work in this router.
     */
    override fun onVideoInit() {}
    override fun onVideoLoading() {}
    override fun onVideoReady(videoDuration: Long) {}
    override fun onVideoStart() {}
    override fun onVideoPause() {}
    /**
     * Returns the ICC IDs of all active subscriptions joined with commas, for example "id1,id2"
     * for two SIMs. Returns null when the phone-state permission is missing, the list is null or
     * empty, or the query throws. A subscription whose getIccId is null appears as the text null
     * in the joined result.
     */
    override fun getIccId(): String? {
        // This cast sits outside both try blocks, so a target that is not a Context throws to the
        // caller.
        val context: Context? = target as Context?
        var iccIds: Array<String?>? = null
        try {
            if (!DeviceMeta.hasPhoneStatePermission(context)) {
                return null
            }
            val manager: SubscriptionManager = SubscriptionManager.from(context)
            // This inner try logs failures of the subscription query separately from the outer
            // try, which covers the permission check and the manager lookup.
            try {
                (LoggerImpl.getLogger() as LoggerImpl)
                    .debug(0, DeviceMeta.LOG_TAGS, "[DeviceMeta&READ_PHONE_STATE] Try to get active subscription info list.")
                val infoList: List<SubscriptionInfo>? = manager.getActiveSubscriptionInfoList()
                if (infoList == null || infoList.isEmpty()) {
                    return null
                }
                val ids = arrayOfNulls<String>(infoList.size)
                // iccIds is set before the loop fills it. An exception partway through still
                // returns the entries read so far, with the unread slots joined as null.
                iccIds = ids
                var index = 0
                while (index < infoList.size) {
                    ids[index] = infoList[index].getIccId()
                    ++index
                }
            } catch (e: Throwable) {
                (LoggerImpl.getLogger() as LoggerImpl).error(DeviceMeta.LOG_TAGS, "Get iccid failed", e)
            }
        } catch (e: Throwable) {
            (LoggerImpl.getLogger() as LoggerImpl).error(DeviceMeta.LOG_TAGS, "Get accId failed", e)
        }
        return if (iccIds != null) TextUtils.join(",", iccIds) else null
    }

    //点击事件
    override fun onADClick() {
        AdLogger.log("adn onADClick")
        val ad: RewardAd? = (target as RewardAdHolder).ad
        if (ad != null && ad.callback != null) {
            val array = SparseArray<Any?>()
            // putEvent receives the event code, the keys -99999987 and -99999985, and
            // Void::class.java. onADLoad fills these same two keys by hand.
            BridgeUtils.putEvent(60004, array, -99999987, -99999985, Void::class.java)
            ad.callback.apply(array)
        }
    }
    //点击事件
    override fun onADClicked() {
        // Banner callbacks cast target to GdtBannerAd and post codes in the 1000 range to its
        // mGMAd. Reward callbacks post codes in the 60000 range to RewardAd.callback instead.
        val bannerAd = target as GdtBannerAd
        if (bannerAd.mGMAd != null) {
            val array = SparseArray<Any?>()
            BridgeUtils.putEvent(1009, array, -99999987, -99999985, Void::class.java)
            bannerAd.mGMAd.apply(array)
        }
    }
    //广告关闭
    override fun onADClose() {
        // Reward-ad close posts 60006 under the same conditions as a click.
        AdLogger.log("adn onADClose")
        val ad: RewardAd? = (target as RewardAdHolder).ad
        if (ad != null && ad.callback != null) {
            val array = SparseArray<Any?>()
            BridgeUtils.putEvent(60006, array, -99999987, -99999985, Void::class.java)
            ad.callback.apply(array)
        }
    }
    override fun onADClosed() {
        val bannerAd = target as GdtBannerAd
        if (bannerAd.mGMAd != null) {
            val array = SparseArray<Any?>()
            BridgeUtils.putEvent(1014, array, -99999987, -99999985, Void::class.java)
            bannerAd.mGMAd.apply(array)
        }
    }
    /**
     * The target here must be a Dialog or null. A null target reports false instead of throwing.
     */
    override fun isDialogShowing(): Boolean {
        val dialog: Dialog? = target as Dialog?
        return dialog?.isShowing ?: false
    }
    /**
     * The reward path ignores exposure, while the banner's onADExposure posts 1008.
     */
    override fun onADExpose() {}
    override fun onADExposure() {
        val bannerAd = target as GdtBannerAd
        if (bannerAd.mGMAd != null) {
            val array = SparseArray<Any?>()
            BridgeUtils.putEvent(1008, array, -99999987, -99999985, Void::class.java)
            bannerAd.mGMAd.apply(array)
        }
    }
    override fun onADLeftApplication() {
        val bannerAd = target as GdtBannerAd
        if (bannerAd.mGMAd != null) {
            val array = SparseArray<Any?>()
            BridgeUtils.putEvent(1016, array, -99999987, -99999985, Void::class.java)
            bannerAd.mGMAd.apply(array)
        }
    }
    /**
     * prepareAd runs before the array is filled, so key 50005 holds the ad as prepared. This event
     * goes to the holder's own callback, not to the ad's callback.
     */
    override fun onADLoad() {
        AdLogger.log("adn onADLoad")
        val holder = target as RewardAdHolder
        if (holder.callback != null) {
            holder.prepareAd()
            val array = SparseArray<Any?>()
            array.put(-99999987, 60000)
            array.put(-99999985, null)
            array.put(50005, holder.ad)
            holder.callback.apply(array)
        }
    }
    /**
     * The notified flag lets only the first of onADReceive and onNoAD act, so the loader hears one
     * outcome per banner and later calls of either are ignored.
     */
    override fun onADReceive() {
        val bannerAd = target as GdtBannerAd
        val loader: GdtBannerLoader = bannerAd.loader
        if (!bannerAd.notified) {
            bannerAd.notified = true
            // Without a banner view, pricing is skipped but success is still reported below.
            if (bannerAd.bannerView != null) {
                // Client bidding records a numeric cpm, and any ECPM of zero or below becomes 0.0:
                // -1 gives 0.0, 250 gives 250.0. Multi-bidding records the ECPM level instead. Any
                // other mode sets no price.
                if (loader.adLoader.isClientBidding()) {
                    val ecpm: Int = bannerAd.bannerView.getECPM()
                    var price = 0.0
                    if (ecpm > 0) {
                        price = ecpm.toDouble()
                    }
                    bannerAd.setCpm(price)
                } else if (loader.adLoader.isMultiBidding()) {
                    bannerAd.setCpmLevel(bannerAd.bannerView.getECPMLevel())
                }
            }
            loader.adLoader.notifyAdSuccess(bannerAd, bannerAd.mGMAd)
        }
    }
    override fun onADShow() {
        AdLogger.log("adn onADShow")
        val ad: RewardAd? = (target as RewardAdHolder).ad
        if (ad != null && ad.callback != null) {
            val array = SparseArray<Any?>()
            BridgeUtils.putEvent(60002, array, -99999987, -99999985, Void::class.java)
            ad.callback.apply(array)
        }
    }
    /**
     * Logs progress on every call. It sets the activity's isDownloading flag only on the first
     * active callback since onIdle cleared it, so the second log line marks the start of a
     * download run.
     */
    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        var builder = StringBuilder()
        builder.append("onDownloadActive==totalBytes=")
        builder.append(totalBytes)
        builder.append(",currBytes=")
        builder.append(currBytes)
        builder.append(",fileName=")
        builder.append(fileName)
        builder.append(",appName=")
        builder.append(appName)
        Log.d("DML", builder.toString())

        val holder = target as DownloadStateHolder
        // The holder's activity must be set; a null activity throws here.
        val activity: MainActivity = holder.activity!!
        if (!activity.isDownloading) {
            activity.isDownloading = true
            builder = StringBuilder()
            builder.append("onDownloadActive=")
            builder.append("=totalBytes=")
            builder.append("  DownLoad .......")
            Log.d("DML", builder.toString())
        }
    }
    /**
     * The failed, finished, paused and installed callbacks only log under tag DML. Only onIdle
     * clears isDownloading.
     */
    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        val builder = StringBuilder()
        builder.append("onDownloadFailed==totalBytes=")
        builder.append(totalBytes)
        builder.append(",currBytes=")
        builder.append(currBytes)
        builder.append(",fileName=")
        builder.append(fileName)
        builder.append(",appName=")
        builder.append(appName)
        Log.d("DML", builder.toString())
    }
    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
        val builder = StringBuilder()
        builder.append("onDownloadFinished==totalBytes=")
        builder.append(totalBytes)
        builder.append(",fileName=")
        builder.append(fileName)
        builder.append(",appName=")
        builder.append(appName)
        Log.d("DML", builder.toString())
    }
    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
        val builder = StringBuilder()
        builder.append("onDownloadPaused===totalBytes=")
        builder.append(totalBytes)
        builder.append(",currBytes=")
        builder.append(currBytes)
        builder.append(",fileName=")
        builder.append(fileName)
        builder.append(",appName=")
        builder.append(appName)
        Log.d("DML", builder.toString())
    }
    //广告加载失败
    override fun onError(error: AdError?) {
        val message = StringBuilder()
        message.append("adnOnError adError = ")
        message.append(error)

        AdLogger.log(message.toString())
        val holder = target as RewardAdHolder
        if (holder.callback != null) {
            val array = SparseArray<Any?>()
            array.put(-99999987, 60001)
            array.put(-99999985, null)
            array.put(50006, AdErrorWrapper(error))
            holder.callback.apply(array)
        }
    }
    /**
     * Clearing the flag makes the next onDownloadActive log the start-of-download line again.
     */
    override fun onIdle() {
        (target as DownloadStateHolder).activity!!.isDownloading = false
    }
    override fun onInstalled(fileName: String?, appName: String?) {
        val builder = StringBuilder()
        builder.append("onInstalled==,fileName=")
        builder.append(fileName)
        builder.append(",appName=")
        builder.append(appName)
        Log.d("DML", builder.toString())
    }
    /**
     * A null error falls back to code -1 with a fixed message.
     */
    override fun onNoAD(error: AdError?) {
        val bannerAd: GdtBannerAd = target as GdtBannerAd
        if (!bannerAd.notified) {
            bannerAd.notified = true
            bannerAd.loader.adLoader.notifyAdFailed(if (error != null) error.getErrorCode() else -1, if (error != null) error.getErrorMsg() else "位置错误")
        }
    }
    /**
     * Posts 60007 with the reward map under key 50010. A null map is stored as is.
     */
    override fun onReward(map: Map<String, Any>?) {
        com.bytedance.sdk.dp.core.business.bucomponent.textlink.e_2.x("adn onReward map = ", map)
        val ad: RewardAd? = (target as RewardAdHolder).ad
        if (ad != null && ad.callback != null) {
            val array = SparseArray<Any?>()
            BridgeUtils.putEvent(60007, array, -99999987, -99999985, Void::class.java)
            array.put(50010, map)
            ad.callback.apply(array)
        }
    }
    /**
     * Follows the same steps as onADLoad but with code 60003, so the holder prepares the ad again
     * before key 50005 is read.
     */
    override fun onVideoCached() {
        AdLogger.log("adn onVideoCached")
        val holder = target as RewardAdHolder
        if (holder.callback != null) {
            holder.prepareAd()
            val array = SparseArray<Any?>()
            array.put(-99999987, 60003)
            array.put(-99999985, null)
            array.put(50005, holder.ad)
            holder.callback.apply(array)
        }
    }

    /**
     * The only method that branches on type. Type 4 treats target as a VideoAdHolder and uses its
     * callback. Any other type treats it as a RewardAdHolder and uses the ad's callback. Both post
     * 60005.
     */
    override fun onVideoComplete() {
        when (type) {
            4 -> {
                AdLogger.log("onVideoComplete")
                val holder = target as VideoAdHolder
                if (holder.callback != null) {
                    val array = SparseArray<Any?>()
                    BridgeUtils.putEvent(60005, array, -99999987, -99999985, Void::class.java)
                    holder.callback.apply(array)
                }
            }
            else -> {
                AdLogger.log("adn onVideoComplete")
                val ad: RewardAd? = (target as RewardAdHolder).ad
                if (ad != null && ad.callback != null) {
                    val array = SparseArray<Any?>()
                    BridgeUtils.putEvent(60005, array, -99999987, -99999985, Void::class.java)
                    ad.callback.apply(array)
                }
            }
        }
    }
    /**
     * Target must be a VideoAdHolder whatever the type. Unlike onError, the code is 60010 and key
     * -99999985 holds Void::class.java instead of null.
     */
    override fun onVideoError(error: AdError?) {
        val message = StringBuilder()
        message.append("onVideoError adError = ")
        message.append(error)
        AdLogger.log(message.toString())
        val holder = target as VideoAdHolder

        if (holder.callback != null) {
            val array = SparseArray<Any?>()
            array.put(-99999987, 60010)
            array.put(-99999985, Void::class.java)
            array.put(50006, AdErrorWrapper(error))
            holder.callback.apply(array)
        }
    }
    override fun onVideoPageClose() {}
    override fun onVideoPageOpen() {}

    /**
     * Returns false for null or empty text and for text that is not a JSON array. Otherwise
     * returns DeviceMeta.isValidUdidList on the parsed array. Parse failures are logged, not
     * thrown.
     */
    override fun handleJsonArray(value: Any?): Boolean {
        val json = value as String?
        if (TextUtils.isEmpty(json)) {
            return false
        } else {
            try {
                return DeviceMeta.isValidUdidList(JSONArray(json))
            } catch (e: JSONException) {
                (LoggerImpl.getLogger() as LoggerImpl).error(DeviceMeta.LOG_TAGS, "JSON handle failed", e)
                return false
            }
        }
    }

    /**
     * With no store, returns first unchanged and ignores second. Otherwise merge gets a new type-9
     * router whose target is the same store, which is the target getUdidList and setUdidList
     * expect.
     */
    override fun resolveValue(first: Any?, second: Any?, store: CacheStore?): Any? {
        val firstValue = first as String?
        val secondValue = second as String?
        if (store == null) {
            return firstValue
        }
        return store.merge(firstValue, secondValue, AdEventRouter(9, store)) as String?
    }

    /**
     * The builder setters forward to the wrapped AlertDialog.Builder when it is present and always
     * return this for chaining. With a null target they do nothing.
     */
    override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): DialogBuilder {
        val dialogBuilder: AlertDialog.Builder? = target as AlertDialog.Builder?
        dialogBuilder?.setPositiveButton(textId, listener)
        return this
    }
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): DialogBuilder {
        (target as AlertDialog.Builder?)?.setOnCancelListener(listener)
        return this
    }
    /**
     * Any failure, including a target that is not a DeviceManager, is swallowed and the object
     * built so far is returned. Keys written before the failing step survive and the rest are
     * absent. Missing header ids become empty strings.
     */
    override fun buildDeviceInfo(): JSONObject {
        val info = JSONObject()

        try {
            val manager: DeviceManager = target as DeviceManager
            info.put("appId", manager.config.appId)
            info.put("did", manager.header.optString("device_id", ""))
            info.put("bdDid", manager.header.optString("bd_did", ""))
            info.put("ssid", manager.getSsid())
            info.put("installId", manager.header.optString("install_id", ""))
            info.put("uuid", manager.getUuid())
            info.put("uuidType", manager.getUuidType())
        } catch (th: Throwable) {
        }
        return info
    }

    override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): DialogBuilder {
        val dialogBuilder: AlertDialog.Builder? = target as AlertDialog.Builder?
        dialogBuilder?.setNegativeButton(textId, listener)
        return this
    }

    /**
     * Adds screen orientation and location properties before an event is stored. A fresh object
     * replaces missing properties, but it is attached only if something was added, so the event's
     * properties stay null when nothing applies.
     */
    fun beforeEventSave(event: BaseEvent) {
        try {
            var properties = event.properties
            if (properties == null) {
                properties = JSONObject()
            }
            val engine = this.target as EngineContext?
            if (engine!!.config.initConfig.isScreenOrientationEnabled) {
                val windowManager = engine.appLog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                var display: Display? = null
                if (windowManager != null) {
                    display = windowManager.defaultDisplay
                }
                var displayType: Int = 0
                if (display != null) {
                    // A width not greater than the height counts as portrait: 1080x1920 gives 1,
                    // portrait; 1920x1080 gives 2, landscape. With no window manager or display,
                    // displayType stays 0, which also maps to portrait.
                    displayType = if (display.getWidth() <= display.getHeight()) 1 else 2
                }
                val orientation = if (displayType == 2) "landscape" else "portrait"
                properties.put("\$screen_orientation", orientation)
            }
            // Location is added whether or not orientation is enabled.
            val location: GeoCoordinate? = engine.appLog.location
            if (location != null) {
                properties.put("\$longitude", location.longitude)
                properties.put("\$latitude", location.latitude)
                properties.put("\$geo_coordinate_system", location.coordinateSystem)
            }
            if (properties.length() > 0) {
                event.properties = properties
            }
        } catch (th: Throwable) {
            (target as EngineContext).appLog.logger.log(4, 4, Collections.singletonList("LifeHook"), th, "Do beforeEventSave failed")
        }
    }

    /**
     * Returns null instead of this, so this call cannot be chained.
     */
    override fun clearBuilder(): DialogBuilder? {
        return null
    }

    override fun setTitle(titleId: Int): DialogBuilder {
        val dialogBuilder: AlertDialog.Builder? = target as AlertDialog.Builder?
        dialogBuilder?.setTitle(titleId)
        return this
    }

    /**
     * Dialog-builder form: type 3 with a new AlertDialog.Builder bound to the activity. The
     * setters and showAlert expect this form.
     */
    constructor(activity: Activity) {
        this.type = 3
        this.target = AlertDialog.Builder(activity)
    }

    /**
     * Both arguments are treated as nullable strings, and the comparison is left to
     * StringUtils.isSame.
     */
    override fun matchesPair(first: Any?, second: Any?): Boolean {
        return StringUtils.isSame(first as String?, second as String?)
    }

    override fun setMessage(message: String?): DialogBuilder {
        val dialogBuilder: AlertDialog.Builder? = target as AlertDialog.Builder?
        dialogBuilder?.setMessage(message)
        return this
    }

    /**
     * Needs a Dialog target, unlike the builder form. Builder instances display through showAlert
     * instead.
     */
    override fun show() {
        (target as Dialog?)?.show()
    }
    /**
     * getUdidList and setUdidList share the udid_list key in the CacheStore target. This read
     * throws on a null target because of the non-null assertion.
     */
    override fun getUdidList(): Any? {
        return (target as CacheStore?)!!.getValue("udid_list")
    }

    override fun setUdidList(value: Any?) {
        (target as CacheStore).putValue("udid_list", value as String?)
    }

    /**
     * Always returns a new AlertHandle, even with no builder. Its dialog is set only when a
     * builder exists, and Builder.show both creates and displays that dialog.
     */
    override fun showAlert(): DialogHandle? {
        val dialogBuilder: AlertDialog.Builder? = target as AlertDialog.Builder?
        val result: AlertHandle = AlertHandle()
        if (dialogBuilder != null) {
            result.dialog = dialogBuilder.show()
        }
        return result
    }

    /**
     * Thread-pool form: no core threads, no practical maximum, idle threads retired after 60
     * seconds. The SynchronousQueue hands each task straight to a thread, so a submission that
     * finds no idle thread starts a new one.
     */
    constructor(threadFactory: NamedThreadFactory) {
        this.type = 2
        this.target = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
    }

    /**
     * A null binder gives null. A same-process service returns its local IDeviceIdManager
     * directly. A remote binder is wrapped in a proxy that holds it.
     */
    override fun asDeviceIdManager(service: IBinder?): Any? {
        return if (service == null) {
            null
        } else {
            val localInterface: IInterface? = service.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager")
            if (localInterface != null && localInterface is IDeviceIdManager) {
                localInterface
            } else {
                val proxy = DeviceIdManagerProxy()
                proxy.remote = service
                proxy
            }
        }
    }

    @Throws(RemoteException::class)
    override fun queryUdid(value: Any?): Any? {
        val manager = value as IDeviceIdManager?
        if (manager == null) {
            return null
        }
        val packageName: String = (target as CoolpadIdProvider).context.getPackageName()
        val proxy: DeviceIdManagerProxy = manager as DeviceIdManagerProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The interface token matches the descriptor queried in asDeviceIdManager, so the
            // remote side accepts the call.
            data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager")
            data.writeString(packageName)
            proxy.remote.transact(2, data, reply, 0)
            // readException rethrows any exception the remote side wrote, which is why the method
            // declares RemoteException.
            reply.readException()
            return reply.readString()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
