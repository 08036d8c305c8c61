/*
 * Runs streaming speech recognition for a voice chat room on top of the AAI client. PCM audio
 * pushed in through writeAudioData feeds the same data source that start() hands to the
 * recognition request, and slice results come back through mAudioRecognizeListener to the
 * registered AsrModuleCallback. init must create the client before start() can recognize anything,
 * and release() drops it. The language and customization id are staged by their update methods and
 * only read when start() builds a new request. When result logging is enabled, each slice also
 * updates per-request offset statistics, which are logged as one event once a different request id
 * shows up.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr

import android.content.Context
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.source.AudioEngineDataSource
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.PcmAudioDataSource
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.log.AAILogger
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import party.xlog.android.sdk.Event
import party.xlog.android.sdk.LogApi

/**
 * DEBUG gates only the local LogUtil output of slice text and failures; the log module calls run
 * regardless of it.
 */
class AsrModule(private val DEBUG: Boolean) {
    companion object {
        private const val TAG = "AsrModule"
        const val ENGINE_MODE_TYPE_YUE = "16k_yue"
        const val ENGINE_MODE_TYPE_ZH = "16k_zh"
    }

    //app id、临时权限id、临时权限key、token
    private var mAaiClient: AAIClient? = null
    /**
     * Shared between writeAudioData, which fills it, and the request built in start(), which reads
     * it; one instance is reused across every restart.
     */
    private val mAudioDataSource = AudioEngineDataSource()
    /**
     * Guards start() against re-entry; init, stop and release clear it.
     */
    private var isStart = false
    var callback: AsrModuleCallback? = null


    //识别结果统计
    private var mRecognizeRequestId: Int? = null
    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    private var mRecognizeRequestLanguage: Int = 0
    private var mRecognizeTimes = 0
    private var mAverageOffset = 0F
    /**
     * -1 marks that no offset has been recorded yet for the current request.
     */
    private var mMaxOffset = -1L
    private var mMaxOffsetResultSeq = -1


    //识别结果
    private val mAudioRecognizeListener: AudioRecognizeResultListener =
        object : AudioRecognizeResultListener {
            override fun onSegmentSuccess(
                request: AudioRecognizeRequest?,
                result: AudioRecognizeResult?,
                order: Int
            ) {
            }

            override fun onSliceSuccess(
                request: AudioRecognizeRequest?,
                result: AudioRecognizeResult?,
                order: Int
            ) {
                if (DEBUG) {
                    LogUtil.d(TAG, "asr recognize slice result : " + (result?.text ?: "null"))
                }
                // 没有回调时不处理结果，也不统计
                val resultCallback = callback ?: return
                if (result != null) {
                    val text = result.text
                    if (text != null) {
                        // The time is taken before the callback runs, so the callback's own run
                        // time does not add to the measured offset.
                        val recognizeTimeSeconds = System.currentTimeMillis() / 1000
                        // Reports the language latched at start(), not a pending one set later
                        // through updateVoiceRecognitionLanguage.
                        resultCallback.onRecognitionResult(mCurrentVoiceRecognitionLanguage, text)
                        if (request != null) {
                            statisticRecognize(recognizeTimeSeconds, request, result)
                        }
                    }
                }

            }

            override fun onSuccess(request: AudioRecognizeRequest?, result: String?) {}
            override fun onFailure(
                request: AudioRecognizeRequest?,
                clientException: ClientException?,
                serverException: ServerException?,
                response: String?
            ) {
                if (DEBUG) {
                    clientException?.let { LogUtil.e(TAG, "asr recognize failure with clientException : $it") }
                    serverException?.let { LogUtil.e(TAG, "asr recognize failure with serverException : $it") }
                }
                // Client and server exceptions are handled independently, so a failure carrying
                // both produces two log entries and two onRecognitionException calls.
                clientException?.let { VoiceChatRoomLogModule.getInstance()?.logAsrException(it.toString()) }
                serverException?.let { VoiceChatRoomLogModule.getInstance()?.logAsrException(it.toString()) }
                clientException?.toString()?.let { callback?.onRecognitionException(it) }
                serverException?.toString()?.let { callback?.onRecognitionException(it) }
            }
        }

    //状态回调
    private val mAudioRecognizeStateListener: AudioRecognizeStateListener =
        object : AudioRecognizeStateListener {
            override fun onStartRecord(request: AudioRecognizeRequest?) {

            }

            override fun onStopRecord(request: AudioRecognizeRequest?) {

            }

            override fun onVoiceVolume(request: AudioRecognizeRequest?, volume: Int) {

            }

            override fun onNextAudioData(audioDatas: ShortArray?, readBufferLength: Int) {
            }

            override fun onSilentDetectTimeOut() {
            }
        }

    /**
     * Language of the running request, copied from mNextVoiceRecognitionLanguage in start().
     */
    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    private var mCurrentVoiceRecognitionLanguage = 0

    /**
     * Pending language; changing it has no effect until the next start().
     */
    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    private var mNextVoiceRecognitionLanguage = 0
    private var mCustomizationId: String? = null

    /**
     * Builds the client that start() and stop() act on, and clears isStart so the next start()
     * builds a fresh request.
     */
    fun init(context: Context, appId: Int, secretId: String, secretKey: String, token: String?) {
        mAaiClient = AAIClient(
            context, appId, 0, secretId, secretKey, token
        )
        isStart = false
    }

    fun updateVoiceRecognitionLanguage(@VoiceChatRoomConfig.VoiceRecognitionLanguage language: Int) {
        mNextVoiceRecognitionLanguage = language
    }

    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    fun provideVoiceRecognitionLanguage(): Int {
        // Returns the pending language, which can differ from the one in use until start() runs
        // again.
        return mNextVoiceRecognitionLanguage
    }

    fun updateCustomizationId(customizationId: String?) {
        mCustomizationId = customizationId
    }

    fun release() {
        mAaiClient?.release()
        mAaiClient = null
        isStart = false
    }

    private var asrResultLogEnabled = false
    fun updateAsrResultLogEnabled(enableAsrResultLog: Boolean) {
        asrResultLogEnabled = enableAsrResultLog
    }

    /**
     * Does nothing while isStart is true, so stop() must come first to apply a new language or
     * customization id.
     */
    fun start() {
        if (!isStart) {
            // Every SDK log level is turned off, then info alone is turned back on, and only when
            // the log module supplies a listener to receive it.
            AAILogger.disableDebug()
            AAILogger.disableInfo()
            AAILogger.disableWarn()
            AAILogger.disableError()

            VoiceChatRoomLogModule.instance()?.provideAsrLogListener()?.let {
                AAILogger.setLoggerListener(it)
                AAILogger.enableInfo()
            }
            // Cancels any recognition still running on the client before the new request replaces
            // it.
            mAaiClient?.cancelAudioRecognize()
            mCurrentVoiceRecognitionLanguage = mNextVoiceRecognitionLanguage
            // Language 1 selects ENGINE_MODE_TYPE_YUE; any other value, such as 0, falls back to
            // ENGINE_MODE_TYPE_ZH.
            val engineModeType = when (mCurrentVoiceRecognitionLanguage) {
                1 -> {
                    ENGINE_MODE_TYPE_YUE
                }
                else -> {
                    ENGINE_MODE_TYPE_ZH
                }
            }
            val audioRecognizeRequestBuilder =
                AudioRecognizeRequest.Builder()
            audioRecognizeRequestBuilder.pcmAudioDataSource(mAudioDataSource as PcmAudioDataSource)
                .setEngineModelType(
                    engineModeType
                ) // 引擎类型：16k中文或粤语
                .setFilterDirty(0) // 0 ：默认状态 不过滤脏词 1：过滤脏词
                .setFilterModal(0) // 0 ：默认状态 不过滤语气词  1：过滤部分语气词 2:严格过滤
                .setFilterPunc(0) // 0 ：默认状态 不过滤标点符号 1：过滤句末标点 2：过滤所有标点
                .setConvert_num_mode(0) //1：根据场景智能转换为阿拉伯数字；  0：全部转为中文数字。
                .setNeedvad(
                    0
                ) // 0：关闭vad,非实时场景可以传0降低计费时长。
                //1：开启vad，开启vad可以增加对静音、噪音过滤以及识别智能分片，更适合实时语音交互场景。
                .setWordInfo(1) // 是否显示词级别时间戳。 0：不显示；1：显示，不包含标点；2：显示，包含标点
            // A null or empty id leaves the builder's default in place.
            mCustomizationId?.let {
                if (it.isNotEmpty()) {
                    audioRecognizeRequestBuilder.setCustomizationId(it)
                }
            }
            val audioRecognizeRequest =
                audioRecognizeRequestBuilder
                    .build()
            // 创建识别配置类，调用相关设置方法
            val audioRecognizeConfigurationBuilder =
                AudioRecognizeConfiguration.Builder()
            val audioRecognizeConfiguration: AudioRecognizeConfiguration =
                audioRecognizeConfigurationBuilder.sliceTime(40) // 录音送包间隔，40毫秒
                    .setSilentDetectTimeOut(false) //是否检测长时间无音频数据输入
                    .setSilentDetectTimeOutAutoStop(false) // 当长时间无音频输入时是否自动停止录音
                    .audioFlowSilenceTimeOut(5000) //长时间无音频输入自动停止时间，5s
                    .minVolumeCallbackTime(80) //音量大小回调频率控制
                    .build()
            // Set before the thread starts, so a second start() call made while the request is
            // still being set up is ignored.
            isStart = true
            // startAudioRecognize runs off the caller's thread; onRecognitionStarted is called
            // only if it returns without throwing, and a thrown exception is only logged.
            Thread {
                VoiceChatRoomLogModule.getInstance()?.logAsrStart()
                try {
                    mAaiClient?.startAudioRecognize(
                        audioRecognizeRequest,
                        mAudioRecognizeListener,
                        mAudioRecognizeStateListener,
                        audioRecognizeConfiguration
                    )
                    callback?.onRecognitionStarted()
                } catch (e: Exception) {
                    VoiceChatRoomLogModule.getInstance()?.logAsrStartException(e.message)
                }
            }.start()
        }
    }


    /**
     * Unlike start(), this runs whether or not a recognition is active, and it clears isStart so
     * start() can run again.
     */
    fun stop() {
        VoiceChatRoomLogModule.getInstance()?.logAsrStop()
        mAaiClient?.stopAudioRecognize()

        isStart = false
    }

    /**
     * Audio written here is what the request started in start() reads.
     */
    fun writeAudioData(data: ByteArray?, channel: Int) {
        mAudioDataSource.write(data, channel)
    }

    private fun statisticRecognize(
        currentTimeSeconds: Long,
        request: AudioRecognizeRequest,
        result: AudioRecognizeResult
    ) {
        // Returns at once when result logging is off.
        if (!asrResultLogEnabled) {
            return
        }
        try {
            val requestId = mRecognizeRequestId
            val targetRequestId = request.requestId
            // A new request id means the previous request is finished: its totals are logged
            // (skipped on the very first request, whose id is null) and the counters reset for the
            // new one.
            if (requestId == null || requestId != targetRequestId) {
                logRecognizeStatistics(
                    mRecognizeRequestId,
                    mRecognizeTimes,
                    mAverageOffset,
                    mMaxOffset,
                    mMaxOffsetResultSeq,
                    mRecognizeRequestLanguage
                )
                mRecognizeRequestId = request.requestId
                mRecognizeRequestLanguage = mCurrentVoiceRecognitionLanguage
                mAverageOffset = 0F
                mRecognizeTimes = 0
                mMaxOffset = -1L
                mMaxOffsetResultSeq = -1

            }

            // 识别结果的网络偏移
            val fullOffsetTime = currentTimeSeconds - request.timestamp
            // netOffset is the time elapsed since the request timestamp minus the segment's span
            // divided by 1000; both running values below are updated from it.
            val segmentOffsetTime = (result.endTime - result.startTime) / 1000
            val netOffset = fullOffsetTime - segmentOffsetTime

            // 平均网络偏移
            mAverageOffset =
                mAverageOffset * (mRecognizeTimes.toFloat() / (mRecognizeTimes + 1)) + netOffset * (1F / (mRecognizeTimes + 1))
            mRecognizeTimes += 1

            // 最大网络偏移结果
            if (mRecognizeTimes == 1 || netOffset > mMaxOffset) {
                mMaxOffset = netOffset
                mMaxOffsetResultSeq = result.seq
            }
        } catch (ex: Exception) {

        }
    }

    private fun logRecognizeStatistics(
        requestId: Int?,
        recognizeTimes: Int,
        averageOffset: Float,
        maxOffsetTimeSeconds: Long,
        maxOffsetResultSeq: Int,
        @VoiceChatRoomConfig.VoiceRecognitionLanguage recognizeRequestLanguage: Int
    ) {

        // A null id means no request has been measured yet, so nothing is logged.
        requestId ?: return

        if (asrResultLogEnabled) {
            val eventParam = HashMap<String, String>()
            eventParam["name"] = "AsrStatistic"

            val params = HashMap<String, String>()
            params["requestId"] = requestId.toString()
            params["language"] = recognizeRequestLanguage.toString()
            params["times"] = recognizeTimes.toString()
            // The average is truncated toward zero, so 4.7 is logged as 4.
            params["averageOffset"] = averageOffset.toInt().toString()
            params["maxOffset"] = maxOffsetTimeSeconds.toString()
            params["maxOffsetSeq"] = maxOffsetResultSeq.toString()
            LogApi.ins()
                .log(Event.DEVELOP, eventParam, params)
        }
    }

}
