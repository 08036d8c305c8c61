/*
 * Collects voice chat room diagnostics for one user and sends them to the server. Callers get the
 * shared module from createInstance, call init to start a background HandlerThread, and call
 * configRoom or switchRoom to bind a room. Each log method then formats a template and posts the
 * text through a MessageSenderWithRoomId, which is built for the current room and given a
 * LogHandler on that thread's looper. The internal methods do the rest: they prefix and queue
 * lines, drain the queue into one POST, append ASR callback text to a per-room file, and upload
 * that file. Log calls made while no sender exists are dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log

import android.content.Context
import android.os.HandlerThread
import android.os.Looper
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.Upload
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.tencent.aai.log.LoggerListener
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/**
 * The constructor is private, so instances come only from createInstance, which keeps one module
 * per userId. The Context is held weakly, and each network or upload step skips its work when the
 * Context is no longer reachable.
 */
class VoiceChatRoomLogModule private constructor(context: Context?, private val userId: Int) {
    private var roomId: String? = null
    private var pullTaskId: String? = null
    private var isInitialed: Boolean = false
    /**
     * Object arrays used as message parameters come from provide here and go back through
     * recycleParams.
     */
    private val paramsProvider: ObjectArrayRecycleMapPool
    private val contextRef: WeakReference<Context>
    private var workerThread: HandlerThread? = null
    private var workerThreadLooper: Looper? = null
    private var messageSender: MessageSenderWithRoomId? = null
    /**
     * Unbounded, so lines pile up until innerReport drains them.
     */
    private val logs: LinkedBlockingQueue<String?>
    /**
     * Set only by configRoom. switchRoom reuses whatever value the last configRoom stored.
     */
    private var logFile: Boolean = false
    private var asrLogFile: File? = null//腾讯asr回调日志文件
    /**
     * Headset state and ping are read when offerLog builds the header, not when the log method was
     * called.
     */
    private var headsetStatus: Int = HEADSET_NONE
    private var ping = 0


    init {
        contextRef = WeakReference(context)
        paramsProvider = ObjectArrayRecycleMapPool()
        logs = LinkedBlockingQueue()
    }

    /**
     * Any earlier worker is torn down first. A sender can only get its LogHandler once a looper
     * exists, so createMessageSender is called again from onLooperPrepared on the new thread.
     */
    fun init() {
        release()
        val thread = object : HandlerThread("VoiceChatLog") {
            protected override fun onLooperPrepared() {
                workerThreadLooper = this.looper
                createMessageSender()
            }
        }
        thread.start()
        this.workerThread = thread
        isInitialed = true
    }

    /**
     * Synchronized because it runs on callers' threads from configRoom and switchRoom, and on the
     * worker from onLooperPrepared. If the looper is not ready yet, the sender is created without
     * a LogHandler, and the later onLooperPrepared call supplies one. A sender whose isSameRoom
     * matches is reused rather than replaced.
     */
    @Synchronized
    private fun createMessageSender() {
        val roomId = roomId
        if (roomId == null) {
            return
        }
        var messageSender = messageSender
        if (messageSender == null || !messageSender.isSameRoom(roomId)) {
            if (messageSender != null) {
                messageSender.release(false)
            }
            messageSender = MessageSenderWithRoomId(roomId)
            this.messageSender = messageSender
        }
        workerThreadLooper?.let {
            messageSender?.initial(LogHandler(it, this))
        }
    }

    /**
     * Unlike release, this clears the field, so log calls are dropped until createMessageSender
     * runs again.
     */
    @Synchronized
    private fun releaseMessageSender() {
        val messageSender = messageSender
        messageSender?.release(false)
        this.messageSender = null
    }

    fun report() {
        messageSender?.sendMessage(LogHandler.MSG_REPORT)
    }

    /**
     * The report is posted before the sender is released so queued lines get a send request.
     * quitSafely lets the looper handle messages that are already due before it stops. The sender
     * and looper fields are left set.
     */
    fun release() {
        isInitialed = false
        messageSender?.sendMessage(LogHandler.MSG_REPORT)
        messageSender?.release(false)
        val thread = workerThread
        workerThread = null
        if (thread != null) {
            try {
                thread.quitSafely()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * uploadLogFile must run first, while roomId and messageSender still describe the previous
     * room, so the old ASR file is posted under its own room id. A null or empty roomId leaves no
     * sender and no new ASR file.
     */
    fun configRoom(roomId: String?, pullTaskId: String?, logFile: Boolean) {
        uploadLogFile(false)
        releaseMessageSender()
        this.roomId = roomId
        this.pullTaskId = pullTaskId
        this.logFile = logFile
        roomId?.let {
            if (it.isNotEmpty()) {
                if (logFile) {
                    asrLogFile = generateAsrLogFile(it)
                }
                createMessageSender()
            }
        }
    }

    /**
     * Same steps as configRoom, but the logFile flag is kept, so new ASR files appear only if the
     * last configRoom enabled them.
     */
    fun switchRoom(roomId: String?, pullTaskId: String?) {
        uploadLogFile(false)
        releaseMessageSender()
        this.asrLogFile = null
        this.pullTaskId = pullTaskId
        this.roomId = roomId
        roomId?.let {
            if (it.isNotEmpty()) {
                if (logFile) {
                    asrLogFile = generateAsrLogFile(it)
                }
                createMessageSender()
            }
        }
    }

    /**
     * Returns null unless an ASR file is active and the room is non-empty.
     */
    fun provideAsrLogListener(): LoggerListener? {
        val asrLogFile = asrLogFile
        val roomId = roomId
        return if (asrLogFile != null && roomId != null && roomId.isNotEmpty()) {
            ASRLogListener(this, roomId, asrLogFile)
        } else {
            null
        }
    }

    /**
     * The file is detached before anything else, so processAsrLogCallback's file check refuses
     * later writes to it. With continueAnother, a new name is made regardless of the logFile flag,
     * and even for a null room. For example, room r1 gives asrLog_r1_ plus the time, and a null
     * room gives asrLog_--_ plus the time.
     */
    fun uploadLogFile(continueAnother: Boolean) {
        val logFile = asrLogFile
        val roomId = roomId
        asrLogFile = null
        if (logFile != null && logFile.exists() && roomId != null && roomId.isNotEmpty()) {
            messageSender?.sendMessage(LogHandler.MSG_UPLOAD_LOG, paramsProvider.provide(logFile, roomId))
        }
        if (continueAnother) {
            asrLogFile = generateAsrLogFile(roomId)
        }
    }

    /**
     * When no headset is connected, isWired is ignored.
     */
    fun updateHeadsetStatus(isAnyHeadsetConnected: Boolean, isWired: Boolean) {
        headsetStatus = if (!isAnyHeadsetConnected) {
            HEADSET_NONE
        } else {
            if (isWired) HEADSET_WIRED else HEADSET_WIRELESS
        }
    }

    fun updatePing(defVal: Int) {
        ping = defVal
    }

    /**
     * Does not go through the worker. It builds and enqueues its own POST, and only when a room is
     * set, the Context is reachable and level is non-null. The error number is sent as the reason
     * text.
     */
    fun reportRtcError(level: String?, rtcModuleErrno: Long, rtcModuleErrMsg: String?) {
        val roomId = this.roomId
        if (roomId == null) {
            return
        }
        val context = contextRef.get()
        if (context != null && level != null) {
            OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                    .interfaceName("/api/trtc/error")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("roomType", "chatRoom")
                    .param("roomId", safeString(roomId))
                    .param("level", level)
                    .param("reason", rtcModuleErrno.toString())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue()
        }
    }

    /**
     * Every log method formats on the caller's thread and posts the text as MSG_ADD_LOG. Anchors
     * are logged as sing and others as play, so rtcRoomId r9 as anchor gives join rtc room.
     * rtcRoomId: r9 mode: sing.
     */
    fun logJoinRtcRoom(rtcRoomId: String?, isAnchor: Boolean) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_JOIN_ROOM, safeString(rtcRoomId), if (isAnchor) "sing" else "play"))
    }

    fun logJoinRtcRoomResult(rtcRoomId: String?, isAnchor: Boolean, result: Long) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_JOIN_ROOM_RESULT, safeString(rtcRoomId), if (isAnchor) "sing" else "play", result))
    }

    fun logSwitchRtcRoom(preRtcRoomId: String?, postRtcRoomId: String?, isAnchor: Boolean) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_SWITCH_ROOM, safeString(preRtcRoomId), safeString(postRtcRoomId), if (isAnchor) "sing" else "play"))
    }

    fun logSwitchRtcRoomResult(rtcRoomId: String?, isAnchor: Boolean, result: Long) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_SWITCH_ROOM_RESULT, safeString(rtcRoomId), if (isAnchor) "sing" else "play", result))
    }

    fun logRtcQuitRoom(rtcRoomId: String?, reason: String?) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_QUIT_ROOM, safeString(rtcRoomId), safeString(reason)))
    }

    fun logRtcQuitRoomResult(rtcRoomId: String?, reason: Int) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_QUIT_ROOM_RESULT, safeString(rtcRoomId), reason))
    }

    fun logRtcConnectStateChanged(state: String?, quality: Int) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_CONNECT_STATE_CHANGED, safeString(state), quality))
    }

    fun logRtcWarning(code: Int, msg: String?, ext: String?, quality: Int) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_WARNING, code, safeString(msg), safeString(ext), quality))
    }

    fun logRtcException(code: Int, msg: String?, ext: String?, quality: Int) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_EXCEPTION, code, safeString(msg), safeString(ext), quality))
    }

    fun logRtcMicDidReady() {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, RTC_MIC_DID_READY)
    }

    fun logRtcSendFirstAudioFrame(rtcRoomId: String?) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_SEND_FIRST_AUDIO_FRAME, safeString(rtcRoomId)))
    }

    /**
     * Booleans are logged as 1 or 0, so a mic opened by the user reads switch mic: 1 ,
     * isUserOperate: 1.
     */
    fun logRtcSwitchMic(isOpen: Boolean, isUserOperate: Boolean) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_SWITCH_MIC, parseBooleanToInt(isOpen), parseBooleanToInt(isUserOperate)))
    }

    fun logRtcMuteOther(userId: Int, isMute: Boolean, quality: Int) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_MUTE_OTHER, userId, parseBooleanToInt(isMute), quality))
    }

    fun logRtcMissCustomCmd(cmdID: Int, errCode: Int, missed: Int) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTC_MISS_CUSTOM_CMD, cmdID, errCode, missed))
    }

    fun logRtmpConfig(delay: Float, cache: Float) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTMP_CONFIG, delay, cache))
    }

    fun logRtmpStartPull(url: String?) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTMP_START_PULL, safeString(url)))
    }

    /**
     * With no arguments, format returns the template unchanged, so templates without placeholders
     * are logged as written.
     */
    fun logRtmpStopPull() {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTMP_STOP_PULL))
    }

    fun logRtmpMute(isMute: Boolean) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTMP_MUTE, parseBooleanToInt(isMute)))
    }

    fun logRtmpDnsResolution(host: String?, ip: String?) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTMP_DNS_RESOLUTION, safeString(host), safeString(ip)))
    }

    fun logRtmpIpChanged(ip: String?) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTMP_IP_CHANGED, safeString(ip)))
    }

    fun logRtmpDataDropped(delay: Int, bad: Int) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(RTMP_DATA_DROPPED, delay, bad))
    }

    fun logStreamReconnecting() {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(STREAM_RECONNECT_BEGIN))
    }

    fun logStreamReconnected() {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(STREAM_RECONNECT_SUCCESS))
    }

    fun logStreamDisconnected() {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(STREAM_RECONNECT_TIMEOUT))
    }

    fun logAsrStart() {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(ASR_START))
    }

    fun logAsrStartException(errMsg: String?) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(ASR_START_EXCEPTION, safeString(errMsg)))
    }

    fun logAsrStop() {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(ASR_STOP))
    }

    fun logAsrException(msg: String?) {
        messageSender?.sendMessage(LogHandler.MSG_ADD_LOG, format(ASR_RECOGNIZER_FAIL, safeString(msg)))
    }

    /**
     * Takes back the arrays that were posted with MSG_UPLOAD_LOG and MSG_WRITE_ASR_LOG. Null is
     * ignored.
     */
    internal fun recycleParams(params: Array<*>?) {
        if (params != null) {
            paramsProvider.recycle(params)
        }
    }

    internal fun offerLog(log: String) {
        logs.add(generateLogHeader(log))
    }

    /**
     * Walks the queue with its iterator, removing every entry and keeping only non-empty ones. It
     * then sends them all as one JSON array string in vrLog, or sends nothing if none remain. When
     * the Context is gone, the queue is left intact for a later call. The iterator is weakly
     * consistent, so lines added during the drain may wait for the next report. Exceptions are
     * swallowed.
     */
    internal fun innerReport() {
        val context = contextRef.get()
        if (context != null) {
            try {
                val array = JSONArray()
                var needUpload = false
                val iterator = logs.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    iterator.remove()
                    if (next != null && next!!.isNotEmpty()) {
                        array.put(next)
                        needUpload = true
                    }
                }
                if (needUpload) {
                    OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                            .interfaceName("/v2/api/logs")
                            .httpMethodEnum(HttpMethodEnum.POST)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .param("vrLog", array.toString())
                            .isShowToast(false)
                            .buildOwn()
                            .enqueue()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The write is posted only while file and room still equal the current ones. File equality
     * compares paths, so once asrLogFile is replaced, messages for the old file are dropped.
     */
    internal fun processAsrLogCallback(logFile: File, roomId: String, msg: String?) {
        if (!roomId.isNotEmpty() || msg == null || msg.isNullOrEmpty()) {
            return
        }
        if (logFile == this.asrLogFile && roomId == this.roomId) {
            messageSender?.sendMessage(LogHandler.MSG_WRITE_ASR_LOG, paramsProvider.provide(logFile, roomId, msg))
        }
    }

    /**
     * Opens the file in append mode for every message and adds a newline after it. A missing file
     * is created after its parent directories. A failed mkdirs or createNewFile ends the call
     * without writing.
     */
    internal fun innerWriteLogFile(logFile: File, roomId: String, msg: String) {
        if (logFile.isDirectory) {
            return
        }
        var canWrite = logFile.exists()
        if (!canWrite) {
            var dir = logFile.parentFile
            // For a bare file name, parentFile is null, so mkdirs is never called and the method
            // returns.
            if ((dir == null || !dir.exists()) && logFile.parentFile?.mkdirs() != true) {
                return
            }
            canWrite = try {
                logFile.createNewFile()
            } catch (e: IOException) {
                false
            }
        }
        if (canWrite) {
            var writer: FileWriter? = null
            try {
                writer = FileWriter(logFile, true)
                writer.write(msg)
                writer.write("\n")
                writer.flush()
                writer.close()
            } catch (e: Exception) {
                // Exceptions are dropped after the writer is closed. Other Throwables also close
                // the writer but are rethrown to the caller.
                if (writer != null) {
                    try {
                        writer.close()
                    } catch (e1: Exception) {

                    }
                }
            } catch (e: Throwable) {
                if (writer != null) {
                    try {
                        writer.close()
                    } catch (e1: Exception) {

                    }
                }
                throw e
            }
        }
    }

    /**
     * Only an existing regular file is uploaded. fileInfo carries its absolute path, byte length
     * and MD5, sent beside roomId. The file is deleted on completion, failure or cancel, and also
     * when starting the upload throws. With no Context, the file stays on disk.
     */
    internal fun innerUploadLogFile(logFile: File, roomId: String) {
        if (!logFile.isFile || !logFile.exists()) {
            return
        }
        try {
            val context = contextRef.get()
            if (context != null) {
                val fileJson = JSONObject()
                fileJson.put("fileName", logFile.absolutePath)
                fileJson.put("size", logFile.length())
                fileJson.put("md5", HashUtils().md5File(logFile))
                val map = HashMap<String, String>(2)
                map["fileInfo"] = fileJson.toString()
                map["roomId"] = roomId
                Upload.gMELogUpload(map).start(context, V2AppLogs.LogsModule.GMELogsUpload, object : FileUploadCallback() {
                    override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                        deleteFile()
                    }

                    override fun onFailed() {
                        deleteFile()
                    }

                    override fun onCancel() {
                        deleteFile()
                    }

                    private fun deleteFile() {
                        try {
                            logFile.delete()
                        } catch (e: Exception) {

                        }
                    }
                })
            }

        } catch (e: Exception) {
            logFile.delete()
        }
    }

    /**
     * Argument 7, the time in milliseconds, is used three times: as date, as time in the JVM
     * default zone, and as a raw number. For example, p1, r1, reconnect begin., a wired headset
     * and ping 45 give p1,r1,reconnect begin.,1,45 ms, then the date and time separated by two
     * spaces, then a comma and the millisecond value. A null pullTaskId or roomId prints as null.
     */
    private fun generateLogHeader(desc: String?): String {
        return String.format(
                Locale.ENGLISH,
                "%1\$s,%2\$s,%3\$s,%4\$s,%5\$s%6\$s,%7\$tY-%7\$tm-%7\$td  %7\$tT,%7\$s",
                pullTaskId ?: "null",
                roomId ?: "null",
                desc,
                headsetStatus,
                ping,
                " ms",
                TimeFormat.getServerTimeMillisByLocal()
        )
    }

    /**
     * Only builds the path under SDCardConfig.ASR. innerWriteLogFile creates the file on its first
     * write.
     */
    private fun generateAsrLogFile(roomId: String?): File {
        return File(SDCardConfig.ASR, "asrLog_" + safeString(roomId) + "_" + TimeFormat.getServerTimeMillisByLocal())
    }

    /**
     * A formatting failure, such as a placeholder that does not fit its argument, does not reach
     * the caller. The exception's message, or exception when there is none, becomes the log text
     * instead.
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

    private fun parseBooleanToInt(b: Boolean): Int {
        return if (b) 1 else 0
    }

    private fun safeString(s: String?): String {
        return s ?: "--"
    }

    companion object {
        /**
         * Headset codes written into every log header.
         */
        const val HEADSET_NONE = 0
        const val HEADSET_WIRED = 1
        const val HEADSET_WIRELESS = 2
        const val RTC_ERROR_LEVEL_IMPORTANT = "important"
        const val RTC_ERROR_LEVEL_UNIMPORTANT = "unimportant"
        /**
         * Placeholders use explicit indexes, so each %n$s must match the order of the arguments
         * the log method passes.
         */
        const val RTC_JOIN_ROOM = "join rtc room. rtcRoomId: %1\$s mode: %2\$s"
        const val RTC_JOIN_ROOM_RESULT = "join rtc room. rtcRoomId: %1\$s mode: %2\$s result: %3\$s"
        const val RTC_SWITCH_ROOM = "switch rtc room. preRtcRoomId: %1\$s postRtcRoomId: %2\$s mode: %3\$s"
        const val RTC_SWITCH_ROOM_RESULT = "switch rtc room. rtcRoomId: %1\$s mode: %2\$s result: %3\$s"
        const val RTC_QUIT_ROOM = "exit rtc room. rtcRoomId: %1\$s , reason = %2\$s"
        const val RTC_QUIT_ROOM_RESULT = "exit rtc room. rtcRoomId: %1\$s reason: %2\$s"
        const val RTC_CONNECT_STATE_CHANGED = "rtc connect state change. current: %1\$s network quality: %2\$s"
        const val RTC_WARNING = "rtc warning callback. code: %1\$s msg: %2\$s ext:%3\$s network quality: %4\$s"
        const val RTC_EXCEPTION = "rtc error callback. code: %1\$s msg: %2\$s ext:%3\$s network quality: %4\$s"
        const val RTC_MIC_DID_READY = "rtc mic did ready."
        const val RTC_SEND_FIRST_AUDIO_FRAME = "rtc send first audio frame. rtcRoomID: %1\$s"
        const val RTC_SWITCH_MIC = "switch mic: %1\$s , isUserOperate: %2\$s"
        const val RTC_MUTE_OTHER = "mute remote user: %1\$s mute: %2\$s network quality: %3\$s"
        const val RTC_MISS_CUSTOM_CMD = "rtc miss custom cmd msg, cmdID:%1\$s, errCode:%2\$s, missed:%3\$s"
        const val RTMP_CONFIG = "set rtmp delay:%1\$s cache:%2\$s"
        const val RTMP_START_PULL = "switch to rtmp play mode. play url:%1\$s"
        const val RTMP_STOP_PULL = "switch to rtmp none mode."
        const val RTMP_MUTE = "play mute: %1\$s"
        const val RTMP_DNS_RESOLUTION = "resolution server dns host:%1\$s , ip:%2\$s"
        const val RTMP_IP_CHANGED = "play stream ip:%1\$s"
        const val RTMP_DATA_DROPPED = "play buffer drop delay:%1\$s, bad:%2\$s"
        const val STREAM_RECONNECT_BEGIN = "reconnect begin."
        const val STREAM_RECONNECT_SUCCESS = "reconnect success."
        const val STREAM_RECONNECT_TIMEOUT = "reconnect time out."
        const val ASR_START = "start tencent asr."
        const val ASR_START_EXCEPTION = "start tencent asr error: %1\$s"
        const val ASR_STOP = "stop tencent asr."
        const val ASR_RECOGNIZER_FAIL = "recognizer fail. %1\$s"

        private var instance: VoiceChatRoomLogModule? = null

        /**
         * Locked on the class. The existing module is returned if it belongs to this userId;
         * otherwise a new one is built around the application Context. A replaced module is not
         * released here.
         */
        @JvmStatic
        fun createInstance(context: Context?,
                           userId: Int): VoiceChatRoomLogModule {
            synchronized(VoiceChatRoomLogModule::class.java) {
                if (this.instance == null || this.instance!!.userId != userId) {
                    this.instance = VoiceChatRoomLogModule(context?.applicationContext, userId)
                }
                return this.instance!!
            }
        }

        /**
         * Clears the singleton only while it is still the given module, so releasing a module
         * already replaced for another user leaves the newer one in place. The unlocked first
         * check avoids the lock on a mismatch; the check under the lock decides.
         */
        @JvmStatic
        fun releaseInstance(module: VoiceChatRoomLogModule?) {
            if (instance == module) {
                synchronized(VoiceChatRoomLogModule::class.java) {
                    if (instance == module) {
                        instance = null
                    }
                }
            }
        }

        /**
         * Reads without locking. getInstance below returns the same value.
         */
        @JvmStatic
        fun instance(): VoiceChatRoomLogModule? {
            return instance
        }

        @JvmStatic
        fun getInstance(): VoiceChatRoomLogModule? {
            return instance
        }
    }

}
