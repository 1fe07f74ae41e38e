/*
 * Collects static helpers for an ad mediation layer, a Flutter audio and SQL bridge, and assorted
 * Kotlin stdlib and coroutine wrappers, plus an abstract operation base class. The ad helpers call
 * adapter objects through java.util.function.Function, passing a SparseArray of integer keys and
 * reading the reply. Logging helpers are gated by mutable companion flags, and loadAdapterV2
 * rewrites gdtLogEnabled each time it runs, so logGdt output follows the last config loaded.
 * Subclasses supply the parameter lookup, callbacks and result sink that the instance methods
 * route through.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package ad.mediation.util

import adapter.DynamicAdapter
import adcallback.AdCallback
import adcallback.DelegatingCallback
import adconfig.AdConfig
import adinfo.AdValuePair
import adload.LoadFinalizer
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import audio.AudioConfig
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.model.AdExposureFailedReason
import io.flutter.plugin.common.MethodCall
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.Locale
import java.util.function.Function
import java.util.regex.Pattern
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn
import kotlinx.coroutines.suspendCancellableCoroutine
import operation.OperationResult
import player.PlayerHandle
import sqlcommand.SqlCommand

/**
 * opCode picks the toString format, and every OperationResult call on this object is forwarded to
 * resultSink.
 */
abstract class AdMediationBase(val opCode: Int) : OperationResult {
  companion object {
    /**
     * Joined with an underscore before the class tag in logDebug; when empty, the bare class tag
     * is used.
     */
    @JvmField
    var logPrefix: String = ""
    @JvmField
    var verboseLogEnabled: Boolean = false
    /**
     * Used the same way as logPrefix, but by logError.
     */
    @JvmField
    var errorLogPrefix: String = ""
    @JvmField
    var errorLogEnabled: Boolean = false
    @JvmField
    var infoLogEnabled: Boolean = false
    @JvmField
    var mediationLogEnabled: Boolean = false
    /**
     * Overwritten by every loadAdapterV2 call from the config's load_can_log entry, whether or not
     * that load goes ahead.
     */
    @JvmField
    var gdtLogEnabled: Boolean = false
    @JvmField
    var ksLogEnabled: Boolean = false

    const val LOG_PREFIX = "MEDIATION_LOG"

    @JvmStatic
    fun loadAdapterV2(
        context: Context?,
        config: AdConfig,
        sdkLoader: Function<*, *>?,
        callback: AdCallback,
        finalizer: LoadFinalizer,
    ) {
        // A missing extra map gives an empty type and a missing key gives null; both fail the
        // check below, so only the exact string "load_plugin_gdt_adapter_v2" with a loader can
        // proceed.
        val loadType = if (config.extraMap() != null) config.extraMap()?.get("load_type") as String? else ""
        val canHandle = TextUtils.equals(loadType, "load_plugin_gdt_adapter_v2") && sdkLoader != null
        var canLog: Any? = java.lang.Boolean.FALSE
        if (config.extraMap() != null) canLog = config.extraMap()?.get("load_can_log")
        // Only a real Boolean true turns logging on; a missing key, null or the string "true"
        // turns it off.
        gdtLogEnabled = canLog is Boolean && canLog
        var outcomeHandled = false
        if (canHandle) {
            if (context != null && sdkLoader != null) {
                // -99999987 carries the request id, -99999985 the expected result type
                val params = SparseArray<Any?>()
                params.put(-99999987, 20000)
                params.put(-99999985, null)
                // When the callback wraps another one, the inner delegate is passed so the loader
                // receives the underlying callback.
                val tag = if (callback is DelegatingCallback) callback.delegate else callback
                params.put(10010, tag)
                params.put(10011, "gdt")
                params.put(10000, context)
                (sdkLoader as Function<Any?, Any?>).apply(params)
                outcomeHandled = true
            }
        }
        // finish runs only when the loader was not invoked: wrong load type, null context or null
        // loader. Once apply has been called, this method does not call finish.
        if (outcomeHandled == false) finalizer.finish()
    }

    /**
     * Logs under the fixed tag "GDT_ADN" and includes the calling thread's name.
     */
    @JvmStatic fun logGdt(message: String) { if (gdtLogEnabled) Log.i("GDT_ADN", "Thread name is：" + Thread.currentThread().getName() + "\nContent is：" + message) }

    @JvmStatic
    fun readAdInfo(getter: Function<*, *>?): AdValuePair? {
      // A null getter yields null instead of an empty AdValuePair.
      if (getter == null) return null
      val valueGetter = getter as Function<Any?, Any?>

      // -99999987 carries the request id, -99999985 the expected result type
      fun request(key: Int, type: Class<*>?): SparseArray<Any?> {
        val raw = SparseArray<Any?>()
        raw.put(-99999987, key)
        raw.put(-99999985, type)
        return raw
      }

      val intType = Int::class.javaPrimitiveType
      // Each reply is cast to the requested type, so a reply of another type throws
      // ClassCastException out of this method.
      valueGetter.apply(request(271021, intType)) as Int?
      val info = AdValuePair()
      valueGetter.apply(request(271024, intType)) as Int?
      valueGetter.apply(request(271034, Map::class.java)) as Map<*, *>?
      valueGetter.apply(request(271023, intType)) as Int?
      valueGetter.apply(request(271029, intType)) as Int?
      valueGetter.apply(request(271030, intType)) as Int?
      valueGetter.apply(request(271031, intType)) as Int?
      valueGetter.apply(request(271025, intType)) as Int?
      valueGetter.apply(request(271026, intType)) as Int?
      val firstValue = valueGetter.apply(request(271027, intType)) as Int?
      info.firstValue = firstValue ?: 0
      // As with firstValue, a null reply is stored as 0.
      val secondValue = valueGetter.apply(request(271032, intType)) as Int?
      info.secondValue = secondValue ?: 0
      valueGetter.apply(request(271033, intType)) as Int?
      valueGetter.apply(request(271022, intType)) as Int?
      valueGetter.apply(request(271028, intType)) as Int?
      return info
    }

    @JvmStatic
    fun isDynamicAdapterEnabled(adapter: DynamicAdapter?, config: AdConfig?): Boolean {
      // Either argument being null means not dynamic.
      if (adapter == null || config == null) return false

      fun loadTagValue(getter: Function<*, *>, key: Int): Any? {
        val raw = SparseArray<Any?>()
        raw.put(-99999987, key)
        // Asks for the boxed Integer class, unlike readAdInfo, which asks for primitive int.
        raw.put(-99999985, Int::class.javaObjectType)
        return (getter as Function<Any?, Any?>).apply(raw)
      }

      // as? Int treats a value of another type, such as 1L or "1", the same as a missing key.
      val adapterType = config.extraMap()?.get("dynamic_adapter_type") as? Int
      val dynamicByAdapterType = adapterType == 1
      val hasForceDynamic = adapter.isForceDynamic()
      val wfType = config.extraMap()?.get("wf_dynamic_adapter_type") as? Int
      val dynamicByWfType = wfType == 1
      // True when the adapter has no getter or the getter answers null or 0 for key 8226; any
      // throw, including a failed cast of the reply, counts as false.
      val hasWfDex = try {
        val getter = adapter.valueGetter
        val value = if (getter != null) (loadTagValue(getter, 8226) as Int?) ?: 0 else 0
        value == 0
      } catch (_: Throwable) {
        false
      }

      // Example: dynamic_adapter_type 1 with a force-dynamic adapter is enough alone; otherwise
      // wf_dynamic_adapter_type 1 needs hasWfDex, so a getter answering 5 gives false.
      return (dynamicByAdapterType && hasForceDynamic) ||
        (dynamicByWfType && hasWfDex)
    }

    @JvmStatic fun logInfo(message: String) { if (infoLogEnabled) Log.i(LOG_PREFIX, message) }
    @JvmStatic fun logInfoTagged(tag: String, message: String) { if (infoLogEnabled) Log.i(tag, message) }
    @JvmStatic fun logMediation(message: String) { if (mediationLogEnabled) Log.i(LOG_PREFIX, message) }
    @JvmStatic fun logMediationTagged(tag: String, message: String) { if (mediationLogEnabled) Log.i(tag, message) }
    @JvmStatic fun logKs(message: String) { if (ksLogEnabled) Log.i(LOG_PREFIX, message) }
    @JvmStatic fun logKsTagged(tag: String, message: String) { if (ksLogEnabled) Log.i(tag, message) }
    /**
     * Matches primitive long parameters only, so an overload taking boxed Long is not found.
     */
    @JvmStatic fun hasBidEcpmSetter(target: Any?): Boolean = hasMethod(target, "setBidEcpm", java.lang.Long.TYPE, java.lang.Long.TYPE)
    @JvmStatic fun hasReportExposureFailedMethod(target: Any?): Boolean = hasMethod(target, "reportAdExposureFailed", Integer.TYPE, AdExposureFailedReason::class.java)

    /**
     * getMethod sees public methods only, inherited ones included. A missing method is logged
     * through logKs and gives false; other reflection errors are not caught.
     */
    @JvmStatic
    fun hasMethod(target: Any?, methodName: String?, vararg parameterTypes: Class<*>): Boolean {
      if (target == null || TextUtils.isEmpty(methodName)) return false
      val targetClass: Class<*> = target::class.java
      return try { targetClass.getMethod(methodName, *parameterTypes); true } catch (error: NoSuchMethodException) {
        logKs("-------ks_no_method --------- " + error.message); false
      }
    }

    @JvmStatic
    fun isSdkVersionAtLeast(version: String): Boolean {
      val sdkVersion = try { KsAdSDK.getSDKVersion() } catch (_: Throwable) { "0.0" }
      // Versions compare part by part as numbers, so "3.3.10" >= "3.3.9"; a missing part counts as 0.
      // If the SDK call throws, "0.0" is used, and an empty version never passes.
      return TextUtils.isEmpty(sdkVersion) == false && TextUtils.isEmpty(version) == false && compareVersions(sdkVersion, version) >= 0
    }

    private fun compareVersions(first: String, second: String): Int {
      // Each part keeps only its leading digits, so "3.4.0-beta" becomes [3, 4, 0] and a part
      // without a leading digit is 0; padding with zeros makes "1.0" equal "1".
      val a = first.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
      val b = second.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
      for (i in 0 until maxOf(a.size, b.size)) {
        val diff = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
        if (diff != 0) return diff
      }
      return 0
    }

    /**
     * 1 becomes 4 and 2 becomes 3; every other code, including 0, becomes -1.
     */
    @JvmStatic fun remapCode(code: Int): Int = when (code) { 1 -> 4; 2 -> 3; else -> -1 }

    @JvmStatic
    fun toMap(ecpmInfo: MediationAdEcpmInfo?): Map<String, Any?>? {
      if (ecpmInfo == null) return null
      // creativeID is set to an empty string rather than read from ecpmInfo; all other values are
      // copied as the info object returns them.
      return mapOf<String, Any?>(
        "adnName" to ecpmInfo.sdkName,
        "customAdnName" to ecpmInfo.customSdkName,
        "slotID" to ecpmInfo.slotId,
        "levelTag" to ecpmInfo.levelTag,
        "ecpm" to ecpmInfo.ecpm,
        "biddingType" to ecpmInfo.reqBiddingType,
        "errorMsg" to ecpmInfo.errorMsg,
        "requestID" to ecpmInfo.requestId,
        "creativeID" to "",
        "adRitType" to ecpmInfo.ritType,
        "segmentId" to ecpmInfo.segmentId,
        "abtestId" to ecpmInfo.abTestId,
        "channel" to ecpmInfo.channel,
        "sub_channel" to ecpmInfo.subChannel,
        "scenarioId" to ecpmInfo.scenarioId,
        "subRitType" to ecpmInfo.subRitType,
      )
    }

    /**
     * A missing or non-String adnName falls back to "other".
     */
    @JvmStatic fun getAdnName(data: Map<String, Any?>): String { val value = data["adnName"]; if (value is String) return value; return "other" }

    /**
     * Only a Double is accepted, so an Int or Long under bidEcpm gives 0; toLong truncates toward
     * zero, so 12.9 gives 12.
     */
    @JvmStatic fun getBidEcpmLong(data: Map<String, Any?>): Long { return (data["bidEcpm"] as? Double)?.toLong() ?: 0L }
    @JvmStatic fun getLossBidEcpmLong(data: Map<String, Any?>): Long { return (data["lossBidEcpm"] as? Double)?.toLong() ?: 0L }
    @JvmStatic fun getBidEcpmInt(data: Map<String, Any?>): Int { return (data["bidEcpm"] as? Double)?.toInt() ?: 0 }
    /**
     * A missing or non-Int adType defaults to 2, while failureCode below defaults to 0.
     */
    @JvmStatic fun getAdType(data: Map<String, Any?>): Int { val value = data["adType"]; if (value is Int) return value; return 2 }
    @JvmStatic fun getFailureCode(data: Map<String, Any?>): Int { val value = data["failureCode"]; if (value is Int) return value; return 0 }

    @JvmStatic
    fun parseAudioConfig(call: MethodCall): AudioConfig {
      // Arguments are read in order and error throws IllegalStateException, so only the first
      // missing one is named in the message.
      val isSpeakerphoneOn = call.argument<Boolean>("isSpeakerphoneOn") ?: error("isSpeakerphoneOn is required")
      val stayAwake = call.argument<Boolean>("stayAwake") ?: error("stayAwake is required")
      val contentType = call.argument<Int>("contentType") ?: error("contentType is required")
      val usageType = call.argument<Int>("usageType") ?: error("usageType is required")
      val audioFocus = call.argument<Int>("audioFocus") ?: error("audioFocus is required")
      val audioMode = call.argument<Int>("audioMode") ?: error("audioMode is required")
      return AudioConfig(isSpeakerphoneOn, stayAwake, contentType, usageType, audioFocus, audioMode)
    }

    @JvmStatic
    fun appendValue(
      builder: StringBuilder,
      value: Any?,
      transform: ((Any?) -> CharSequence)?,
    ) {
      // When transform is given, it decides the text for every value, null included.
      if (transform != null) {
        builder.append(transform(value))
      } else {
        when (value) {
          // StringBuilder appends the four characters "null" for a null CharSequence.
          null -> builder.append(null as CharSequence?)
          is CharSequence -> builder.append(value)
          is Char -> builder.append(value)
          else -> builder.append(value.toString())
        }
      }
    }

    @JvmStatic
    fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
        // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or
        // Long.MAX_VALUE, so 1500 milliseconds to seconds gives 1.
        return targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())
    }

    @JvmStatic
    fun buildIterator(block: suspend SequenceScope<Any?>.() -> Unit): Iterator<Any?> {
        // The block runs lazily, advancing to its next yield only when the iterator's hasNext or
        // next is called.
        return iterator(block)
    }

    @JvmStatic
    fun classToJavaClass(kClass: KClass<*>): Class<*> { return (kClass as ClassBasedDeclarationContainer).jClass }

    @JvmStatic
    fun getWrapperClass(kClass: KClass<*>): Class<*> {
      // Primitive classes are swapped for their wrappers, such as int for Integer and void for
      // Void; any other class is returned unchanged.
      val value = (kClass as ClassBasedDeclarationContainer).jClass
      if (value.isPrimitive) when (value.name) {
        "int" -> return Int::class.javaObjectType
        "boolean" -> return Boolean::class.javaObjectType
        "float" -> return Float::class.javaObjectType
        "long" -> return Long::class.javaObjectType
        "double" -> return Double::class.javaObjectType
        "char" -> return Char::class.javaObjectType
        "byte" -> return Byte::class.javaObjectType
        "short" -> return Short::class.javaObjectType
        "void" -> return Void::class.java
      }
      return value
    }

    @JvmStatic
    fun requireInstance(kClass: KClass<*>, value: Any?) {
      // isInstance is false for null, so a null value always throws here.
      if (!kClass.isInstance(value)) {
        throw ClassCastException("Value cannot be cast to " + kClass.qualifiedName)
      }
    }

    /**
     * isSpaceChar adds the no-break spaces that isWhitespace rejects, such as U+00A0.
     */
    @JvmStatic fun isWhitespaceChar(char: Char): Boolean = Character.isWhitespace(char) || Character.isSpaceChar(char)

    @JvmStatic
    fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
      if (first == second) return true
      if (!ignoreCase) return false
      val upperFirst = Character.toUpperCase(first)
      val upperSecond = Character.toUpperCase(second)
      // Checking both the upper and the lower form also matches letters whose upper cases differ
      // but whose lower cases agree.
      return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
    }

    @JvmStatic
    fun checkRadix(radix: Int): Unit { if (2 <= radix && radix < 37) { return }
        throw IllegalArgumentException("radix " + radix + " was not in valid range " + IntRange(2, 36)) }

    @JvmStatic
    fun withStep(range: IntRange, step: Int): IntProgression {
        if (step <= 0) { throw IllegalArgumentException("Step must be positive, was: " + step + ".") }
        val first = range.first
        val last = range.last
        val signedStep: Int = if (range.step <= 0) -step else step
        // fromClosedRange pulls last back to the final reachable value, so 1..10 with step 4 gives
        // 1, 5, 9.
        return IntProgression.fromClosedRange(first, last, signedStep)
    }

    @JvmStatic
    fun exclusiveRange(start: Int, end: Int): IntRange {
        // end - 1 would overflow at Int.MIN_VALUE, so that end returns EMPTY. For other ends,
        // start >= end already yields an empty range, e.g. (5, 5) gives 5..4.
        if (end <= Int.MIN_VALUE) {
            return IntRange.EMPTY
        }
        return IntRange(start, end - 1)
    }

    /**
     * An IOException is printed and the method then returns an empty string.
     */
    @JvmStatic
    fun readAssetText(context: Context, assetPath: String): String { try { val stream: InputStream; val assetManager = context.assets; stream = assetManager.open(assetPath); val size = stream.available(); val bytes = ByteArray(size); stream.read(bytes); stream.close(); val charset = Charset.forName("UTF-8"); return String(bytes, charset) } catch (e: IOException) { e.printStackTrace() }
        return "" }

    @JvmStatic
    fun restartAppWithPayload(activity: FluwxWXEntryActivity, intent: Intent?) {
        val launchIntent: Intent?
        if ("".isBlank()) { val localPackageName = activity.packageName; val packageManager = activity.packageManager; launchIntent = packageManager.getLaunchIntentForPackage(localPackageName) } else { launchIntent = Intent()
            launchIntent.setClassName(activity, activity.packageName + ".")
        }
        // getLaunchIntentForPackage returns null when the package has no launcher entry, and then
        // nothing is started.
        launchIntent?.apply {
            putExtra("fluwx_payload_from_fluwx", true)
            // CLEAR_TOP finishes the activities above an existing instance of the target so it
            // comes to the front; the incoming intent travels nested under KEY_FLUWX_EXTRA.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("KEY_FLUWX_EXTRA", intent)
            putExtra("FLAG_PAYLOAD_FROM_WECHAT", true) }?.apply {
            // A missing target activity is logged as a warning instead of being thrown.
            try { activity.startActivity(this) } catch (e: ActivityNotFoundException) { Log.w("fluwx", "Can not start activity for Intent: $launchIntent") } }
    }

    @JvmStatic
    fun toUpperSnakeCase(value: String): String {
        // Example: "fooBar baz" becomes "foo_Bar baz", then "foo_Bar_baz", then "FOO_BAR_BAZ".
        // Matches cannot overlap, so "ABC" gives "A_BC".
        val case1 = Pattern.compile("(.)(\\p{Upper})").matcher(value).replaceAll("$1_$2")
        val case2 = Pattern.compile("(.) (.)").matcher(case1).replaceAll("$1_$2")
        return case2.uppercase(Locale.ROOT)
    }

    @JvmStatic
    fun createChannel(capacity: Int, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): Channel<Any?> {
        return Channel<Any?>(capacity, onBufferOverflow)
    }

    @JvmStatic
    fun <T> startScopeUndispatched(
        coroutine: ScopeCoroutine<T>,
        receiver: ScopeCoroutine<T>,
        block: suspend ScopeCoroutine<T>.() -> T,
    ): Any? {
        // Starts block at once in the caller's thread instead of dispatching it, returning its
        // result or the suspended marker.
        return coroutine.startUndispatchedOrReturn(receiver, block)
    }

    @JvmStatic
    suspend fun awaitProducerClose(scope: ProducerScope<*>, block: () -> Unit) {
        // The current Job must be the scope object itself, so this works only from the producer
        // coroutine's own body.
        if (coroutineContext[Job] !== scope) {
            throw IllegalStateException("awaitClose() can only be invoked from the producer context")
        }
        try {
            // Waits until the channel closes; if the caller is cancelled first, the wait ends too,
            // and finally runs block either way.
            suspendCancellableCoroutine<Unit> { continuation ->
                scope.invokeOnClose { continuation.resume(Unit) }
            }
        } finally {
            block()
        }
    }

    @JvmStatic
    fun logError(message: String) {
      if (!errorLogEnabled) return
      val stackTrace = Thread.currentThread().getStackTrace()
      // The tag comes from the frame at a fixed depth of 4, so the class shown depends on how many
      // calls sit between the caller and this method.
      val stack = stackTrace[4]
      var tag = stack.getClassName()
      // Example: "a.b.Outer$Inner" becomes "Outer$Inner" and then "Outer".
      if (tag.contains(".")) tag = tag.substring(tag.lastIndexOf(".") + 1)
      if (tag.contains("$")) tag = tag.substring(0, tag.indexOf("$"))
      val logTag = if (!TextUtils.isEmpty(errorLogPrefix)) "${errorLogPrefix}_$tag" else tag
      val method = stack.getMethodName()
      Log.e(String.format(logTag, *arrayOf<Any>(tag)), "---$method---$message")
    }

    @JvmStatic
    fun logDebug(message: String) {
        if (!verboseLogEnabled) return
        // Builds the tag the same way as logError, but uses logPrefix and logs at debug level.
        val element = Thread.currentThread().stackTrace[4]
        val tag = element.className
        val className = if (tag.contains(".")) tag.substring(tag.lastIndexOf(".") + 1) else tag
        val tagId = if (className.contains("$")) className.substring(0, className.indexOf("$")) else className
        val final = if (!TextUtils.isEmpty(logPrefix)) "${logPrefix}_$tagId" else tagId
        Log.d(String.format(final, *arrayOf<Any>(tagId)), "---${element.methodName}---$message")
    }
  }

    abstract fun applyAudioConfig(config: AudioConfig): Unit
    abstract fun startListening(): Unit
    abstract val streamHandler: PlayerHandle
    abstract val methodName: String?
    abstract val resultSink: OperationResult
    abstract val onCancel: (() -> Unit)?
    abstract val resultCallback: ((Boolean) -> Unit)?
    abstract fun getParam(key: String): Any?
    abstract fun isPlaying(): Boolean
    abstract fun getAudioConfig(): AudioConfig
    abstract fun isActive(): Boolean
    abstract fun release(): Unit
    abstract fun stopListening(): Unit
    /**
     * Only a Boolean TRUE under "noResult" counts; a missing key or the string "true" gives false.
     */
    fun hasNoResult(): Boolean { return java.lang.Boolean.TRUE == getParam("noResult") }
    /**
     * Missing keys give nulls, but a non-String sql or non-List arguments throws
     * ClassCastException.
     */
    fun toSqlStatement(): SqlCommand { return SqlCommand(getParam("sql") as String?, getParam("arguments") as List<Any?>?) }
    fun dispatchCallback(count: Int) {
        // -2 reports true and -1 false to resultCallback, 1 runs onCancel, and any other count
        // does nothing; the property used must be non-null or !! throws NullPointerException.
        when (count) { -2 -> resultCallback!!.invoke(true)
            -1 -> { resultCallback!!.invoke(false) }
            1 -> { onCancel!!.invoke() } }
    }

    override fun success(result: Any?) { resultSink.success(result) }
    override fun error(result: Any?, msg: String?) { resultSink.error(result, msg) }
    /**
     * Only opCode 23 gets the readable form, e.g. method "query", sql "SELECT 1" and arguments [a]
     * give "query SELECT 1 [a]".
     */
    override fun toString(): String { return when (opCode) {
            23 -> this.methodName + " " + (getParam("sql") as String?) + " " + (getParam("arguments") as List<Any?>?)
            else -> super.toString() } }
}
