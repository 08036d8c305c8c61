/*
 * Collects diagnostic logs for a flash duet room and uploads them, and separately posts RTC errors
 * straight away. Each log method fills a template and hands the text to messageSender through s(1,
 * ...). init creates or reuses a MessageSenderWithRoomId per room and binds it to a new LogHandler
 * on the given Looper. offerLog stamps each entry with room, headset, ping and time, then queues
 * it. innerReport drains the queue into one JSON array and sends it in a single POST. Logging
 * before the first init is dropped, because messageSender is still null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.content.Context
import android.os.Looper
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

class FlashDuetRoomLogModule(context: Context?, userId: Int) {
    // region field
    private val contextRef: WeakReference<Context>
    private val userId: Int
    /**
     * Set by init and used in log headers and RTC error reports; release leaves it unchanged.
     */
    private var roomId: String? = null
    private var isInitialed = false
    /**
     * One of the HEADSET_ constants. It is read when a log is queued, so each header shows the
     * state at that moment, not at upload.
     */
    private var headsetStatus = HEADSET_NONE
    private var ping = 0
    /**
     * Unbounded queue, so adding never blocks or fails for capacity. Its iterator is weakly
     * consistent, so entries added during a drain may or may not be included in that upload.
     */
    private val logs: LinkedBlockingQueue<String?>
    /**
     * Stays null until the first successful init. It survives release and is reused when init is
     * called again for the same room.
     */
    private var messageSender: MessageSenderWithRoomId? = null
    // endregion field

    // region open function
    /**
     * 准备传输日志队列
     */
    fun init(roomId: String?, looper: Looper?) {
        // Releasing first means a repeated init flushes and unbinds the current sender before
        // rebinding. If either argument is null, the module stays released.
        release()
        if (roomId == null || looper == null) {
            return
        }
        this.roomId = roomId
        // Example: init("A") and then init("A") reuse the sender, while init("B") releases it and
        // builds a new one for room B.
        if (messageSender == null || !messageSender!!.isSameRoom(roomId)) {
            if (messageSender != null) {
                messageSender!!.release(false)
            }
            messageSender = MessageSenderWithRoomId(roomId)
        }
        // A fresh LogHandler is supplied on every init, so a sender reused after release is bound
        // to the current looper.
        messageSender!!.initial(LogHandler(looper, this))
        isInitialed = true
    }

    /**
     * 传输当前日志队列里的所有日志
     */
    fun report() {
        if (messageSender != null) {
            // Does nothing before the first init.
            messageSender!!.s(2)
        }
    }

    /**
     * 重置状态
     */
    fun release() {
        isInitialed = false
        if (messageSender != null) {
            // The sender gets s(2), the same call report makes, before being released, so release
            // also goes through the report path.
            messageSender!!.s(0x02)
            messageSender!!.release(false)
        }
    }

    /**
     * 更新当前控录设备的耳机情况
     */
    fun updateHeadsetStatus(isAnyHeadsetConnected: Boolean, isWired: Boolean) {
        // Not connected gives HEADSET_NONE whatever isWired says; connected gives WIRED (1) or
        // WIRELESS (2).
        headsetStatus = if (!isAnyHeadsetConnected) HEADSET_NONE else if (isWired) HEADSET_WIRED else HEADSET_WIRELESS
    }

    /**
     * 更新当前网络情况
     */
    fun updatePing(defVal: Int) {
        ping = defVal
    }

    /**
     * 上报rtc实例的异常
     */
    fun reportRtcError(level: String?, rtcModuleErrno: Long, rtcModuleErrMsg: String?) {
        // Needs init to have set roomId, a live context and a non-null level. The request goes out
        // directly, bypassing the log queue, and the error number is sent as its decimal string.
        if (roomId == null) return
        val context = contextRef.get()
        if (context == null || level == null) return
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/api/trtc/error")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomType", "flashduetRoom")
                .param("roomId", safeString(roomId))
                .param("level", level)
                .param("reason", rtcModuleErrno.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    // endregion open function
    // region log open function
    fun logJoinRtcRoom(rtcRoomId: String?, isAnchor: Boolean) {
        if (messageSender != null) {
            // Example: ("r1", true) yields "join rtc room. rtcRoomId: r1 mode: sing"; false gives
            // mode "play".
            messageSender!!.s(1, format(RTC_JOIN_ROOM, safeString(rtcRoomId), if (isAnchor) "sing" else "play"))
        }
    }

    fun logJoinRtcRoomResult(rtcRoomId: String?, isAnchor: Boolean, result: Long) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_JOIN_ROOM_RESULT, safeString(rtcRoomId), if (isAnchor) "sing" else "play", result))
        }
    }

    fun logSwitchRtcRoom(preRtcRoomId: String?, postRtcRoomId: String?, isAnchor: Boolean) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_SWITCH_ROOM, safeString(preRtcRoomId), safeString(postRtcRoomId), if (isAnchor) "sing" else "play"))
        }
    }

    fun logSwitchRtcRoomResult(rtcRoomId: String?, isAnchor: Boolean, result: Long) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_SWITCH_ROOM_RESULT, safeString(rtcRoomId), if (isAnchor) "sing" else "play", result))
        }
    }

    fun logRtcQuitRoom(rtcRoomId: String?, reason: String?) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_QUIT_ROOM, safeString(rtcRoomId), safeString(reason)))
        }
    }

    fun logRtcQuitRoomResult(rtcRoomId: String?, reason: Int) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_QUIT_ROOM_RESULT, safeString(rtcRoomId), reason))
        }
    }

    fun logRtcConnectStateChanged(state: String?, quality: Int) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_CONNECT_STATE_CHANGED, safeString(state), quality))
        }
    }

    fun logRtcWarning(code: Int, msg: String?, ext: String?, quality: Int) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_WARNING, code, safeString(msg), safeString(ext), quality))
        }
    }

    fun logRtcException(code: Int, msg: String?, ext: String?, quality: Int) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_EXCEPTION, code, safeString(msg), safeString(ext), quality))
        }
    }

    fun logRtcMissCustomCmd(cmdID: Int, errCode: Int, missed: Int) {
        if (messageSender != null) {
            messageSender!!.s(1, format(RTC_MISS_CUSTOM_CMD, cmdID, errCode, missed))
        }
    }

    fun logRtcLowLatencyModeChanged(enabled: Boolean) {
        if (messageSender != null) {
            // Enabled is logged as 1 or 0, not true or false.
            messageSender!!.s(1, format(RTC_LOW_LATENCY_MODE_ENABLED, booleanToInt(enabled)))
        }
    }

    fun logOtherCustomMessages(message: String?) {
        // Null or empty messages are dropped. The text is sent as is without format, so any % in
        // it is not interpreted.
        if (message != null && message.isNotEmpty() && messageSender != null) {
            messageSender!!.s(1, message)
        }
    }

    // endregion log open function
    /**
     * 添加一条日志
     */
    internal fun offerLog(log: String) {
        logs.add(generateLogHeader(log))
    }

    /**
     * 传输当前所有日志
     */
    internal fun innerReport() {
        // If the context has been collected, the queued entries stay in place for a later attempt.
        val context = contextRef.get() ?: return
        try {
            val array = JSONArray()
            val it = logs.iterator()
            var hasLog = false
            while (it.hasNext()) {
                val temp = it.next()
                // Each entry is removed as it is read, so it is sent at most once, and the queue
                // keeps no copy after this pass.
                it.remove()
                if (temp != null && temp.isNotEmpty()) {
                    hasLog = true
                    array.put(temp)
                }
            }
            // No request is made when the queue held only null or empty entries.
            if (!hasLog) {
                return
            }
            OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                    .interfaceName("/v2/api/logs")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("fdLog", array.toString())
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue()
        } catch (e: Exception) {
        }
    }

    // region assistant function
    private fun generateLogHeader(desc: String): String {
        // Fields, in order: a literal "null", the room id or "null", the text, the headset code,
        // the ping and the server time. For example ("r9", "x", 1, 40) gives "null,r9,x,1,40 ms,"
        // followed by the formatted date-time and the raw time value.
        val os = arrayOf<Any?>(
                "null", roomId ?: "null", desc, headsetStatus, ping,
                TimeFormat.getServerTimeMillisByLocal()
        )
        // Locale.ENGLISH keeps digits and separators fixed. The %t conversions show the time in
        // the default time zone.
        return String.format(Locale.ENGLISH, "%1\$s,%2\$s,%3\$s,%4\$s,%5\$s ms,%6\$tY-%6\$tm-%6\$td  %6\$tT,%6\$s", *os)
    }

    /**
     * With no arguments the template is returned untouched. If formatting throws, for example on
     * too few arguments, the exception message becomes the log text instead.
     */
    private fun format(formatter: String, vararg args: Any?): String {
        var result = formatter
        try {
            if (args.isNotEmpty()) {
                result = String.format(Locale.ENGLISH, formatter, *args)
            }
        } catch (e: Exception) {
            result = e.message ?: "exception"
        }
        return result
    }

    private fun booleanToInt(b: Boolean): Int {
        return if (b) 1 else 0
    }

    private fun safeString(s: String?): String {
        // Null becomes "--", so templates never print the word null for these fields.
        return s ?: "--"
    }

    // endregion assistant function
    // constructors
    init {
        // The context is held weakly, so uploads and error reports are skipped once it has been
        // collected.
        contextRef = WeakReference(context)
        this.userId = userId
        logs = LinkedBlockingQueue<String?>()
    }

    /**
     * Templates use explicit positional indexes such as %2$s, so the arguments must be passed in
     * that order. Every value is printed through its string form.
     */
    companion object {
        // region internal final parameters
        const val HEADSET_NONE = 0
        const val HEADSET_WIRED = 1
        const val HEADSET_WIRELESS = 2
        const val RTC_ERROR_LEVEL_IMPORTANT = "important"
        const val RTC_ERROR_LEVEL_UNIMPORTANT = "unimportant"
        const val RTC_JOIN_ROOM = "join rtc room. rtcRoomId: %1\$s mode: %2\$s"
        const val RTC_JOIN_ROOM_RESULT = "join rtc room result. rtcRoomId: %1\$s mode: %2\$s result: %3\$s"
        const val RTC_SWITCH_ROOM = "switch rtc room. preRtcRoomId: %1\$s postRtcRoomId: %2\$s mode: %3\$s"
        const val RTC_SWITCH_ROOM_RESULT = "switch rtc room. rtcRoomId: %1\$s mode: %2\$s result: %3\$s"
        const val RTC_QUIT_ROOM = "exit rtc room. rtcRoomId: %1\$s, reason = %2\$s"
        const val RTC_QUIT_ROOM_RESULT = "exit rtc room result. rtcRoomId: %1\$s reason: %2\$s"
        const val RTC_CONNECT_STATE_CHANGED = "rtc connect state change. current: %1\$s network quality: %2\$s"
        const val RTC_WARNING = "rtc warning callback. code: %1\$s msg: %2\$s ext:%3\$s network quality: %4\$s"
        const val RTC_EXCEPTION = "rtc error callback. code: %1\$s msg: %2\$s ext:%3\$s network quality: %4\$s"
        const val RTC_MISS_CUSTOM_CMD = "rtc miss custom cmd msg, cmdID:%1\$s, errCode:%2\$s, missed:%3\$s"
        const val RTC_LOW_LATENCY_MODE_ENABLED = "rtc change low latency mode, enabled:%1\$s"
        const val FLASH_DUET_START_SING = "start sing, isAnchor:%1\$s, audioTaskId:%2\$s, start:%3\$s, end:%4\$s"
        const val FLASH_DUET_STOP_SING = "stop sing, isAnchor:%1\$s, audioTaskId:%2\$s, nextAudioTaskId:%3\$s"
        const val FLASH_DUET_CHANGE_ENGINE_MODE = "change live mode to, mode:%1\$s"
        const val FLASH_DUET_ACCO_PREPARED = "acco prepared, audioTaskId:%1\$s, duration:%2\$s, curTime:%3\$s, endTime:%4\$s"
        const val FLASH_DUET_ACCO_ERROR = "acco error, audioTaskId:%1\$s"
        const val FLASH_DUET_SKIP = "skip acco, audioTaskId:%1\$s, seekTo:%2\$s"
        const val FLASH_DUET_ACCO_PLAY_END = "acco play end, audioTaskId:%1\$s"
        const val FLASH_DUET_SYNC_SUCCEED = "duet sync succeed, audioTaskId:%1\$s, costTime:%2\$s, delay:%3\$s"
        const val FLASH_DUET_ANCHOR_VOLUME_CHANGED = "duet anchor volume changed, audioTaskId:%1\$s, volume:%2\$s"
        const val FLASH_DUET_ANCHOR_PITCH_CHANGED = "duet anchor pitch changed, audioTaskId:%1\$s, pitch:%2\$s"
        const val FLASH_DUET_REMOTE_VOLUME_CHANGED = "duet remote volume changed, audioTaskId:%1\$s, volume:%2\$s"
        const val FLASH_DUET_QUIRKS_RESET_ACCO_TIME = "duet quirks reset acco time, audioTaskId:%1\$s, newTime:%2\$s, oldTime:%3\$s"
        const val FLASH_DUET_OPEN_STATUS_CHANGED = "duet open status changed, audioTaskId:%1\$s, isOpen:%2\$s"
        const val FLASH_DUET_SYNC_DUET_OPEN_TIME = "duet sync duet open time, audioTaskId:%1\$s, time:%2\$s"
        // endregion internal final parameters
    }
}
