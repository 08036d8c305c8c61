/*
 * Runs a streaming speech-recognition session on an AAIClient that is fed by an
 * AudioRecordDataSource, and passes each recognized slice text and each failure to an
 * AsrModuleCallback. init() creates the client. start() builds a request from the language and
 * customization id held at that moment, then launches recognition on a new thread; stop() and
 * release() end it. isStart and a generation counter are changed under the instance monitor, so a
 * stop() or a later start() can cancel a launch that has not run yet. When result logging is
 * enabled, each slice also updates per-request timing statistics.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr

import android.content.Context

import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.audio.data.PcmAudioDataSource
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.log.AAILogger
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult

class MicrophoneAsrModule(private val DEBUG: Boolean) {

    /**
     * Receives recognition start, slice text and errors; while it is null, these events are
     * dropped.
     */
    var callback: AsrModuleCallback? = null
    private var mAaiClient: AAIClient? = null
    /**
     * Created once and reused by every start(), so each request reads from the same source object.
     */
    private val mAudioDataSource: PcmAudioDataSource = AudioRecordDataSource(false)

    /**
     * Read without the lock at the top of start(); start(), stop() and the launch thread write it
     * under the monitor, while init() and release() write it directly.
     */
    @Volatile
    private var isStart: Boolean = false
    /**
     * Bumped by each start(); a launch thread compares its captured value with this, so a stale
     * thread neither starts recognition nor clears isStart after a newer start().
     */
    private var mStartGeneration: Int = 0
    private var mCustomizationId: String? = null
    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    private var mNextVoiceRecognitionLanguage: Int = 0
    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    private var mCurrentVoiceRecognitionLanguage: Int = 0

    fun init(context: Context, appId: Int, secretId: String, secretKey: String, token: String?) {
        // Must run before start(). If the client is null, start()'s client calls do nothing, but
        // onRecognitionStarted still fires.
        mAaiClient = AAIClient(context, appId, 0, secretId, secretKey, token)
        isStart = false
    }

    fun updateVoiceRecognitionLanguage(@VoiceChatRoomConfig.VoiceRecognitionLanguage language: Int) {
        mNextVoiceRecognitionLanguage = language
    }

    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    fun provideVoiceRecognitionLanguage(): Int {
        // Returns the pending language, which can differ from the one in use until the next
        // start().
        return mNextVoiceRecognitionLanguage
    }

    fun updateCustomizationId(customizationId: String?) {
        // A null or empty value leaves the customization id off the next request.
        mCustomizationId = customizationId
    }

    /**
     * When false, statisticRecognize returns at once and the timing fields are not touched.
     */
    private var asrResultLogEnabled = false
    fun updateAsrResultLogEnabled(enableAsrResultLog: Boolean) {
        this.asrResultLogEnabled = enableAsrResultLog
    }

    fun release() {
        // After this, client calls in start() and stop() are no-ops until init() creates a new
        // client.
        mAaiClient?.release()
        mAaiClient = null
        isStart = false
    }

    fun start() {
        // isStart stays true until stop(), so new language or customization settings need a stop()
        // before start() takes them.
        if (isStart) {
            return
        }
        // Turns off every SDK log level before each session.
        AAILogger.disableDebug()
        AAILogger.disableInfo()
        AAILogger.disableWarn()
        AAILogger.disableError()
        // Drops any recognition still pending on the client before the new request is issued.
        mAaiClient?.cancelAudioRecognize()
        mCurrentVoiceRecognitionLanguage = mNextVoiceRecognitionLanguage
        // Language 1 selects ENGINE_MODE_TYPE_YUE; any other value, including the default 0,
        // selects ENGINE_MODE_TYPE_ZH.
        val engModel = if (mCurrentVoiceRecognitionLanguage == 1) ENGINE_MODE_TYPE_YUE else ENGINE_MODE_TYPE_ZH
        val builder = AudioRecognizeRequest.Builder()
        //设置数据源
        builder.pcmAudioDataSource(mAudioDataSource)
                .setEngineModelType(engModel)
                .setFilterDirty(0)
                .setFilterModal(0)
                .setFilterPunc(0)
                .setConvert_num_mode(0)
                .setNeedvad(0)
                .setWordInfo(1)
        if (mCustomizationId != null && mCustomizationId!!.isNotEmpty()) {
            builder.setCustomizationId(mCustomizationId)
        }
        val request = builder.build()

        //配置录音转写配置
        val audioRecognizeConfiguration = AudioRecognizeConfiguration.Builder()
                .sliceTime(40)
                .setSilentDetectTimeOut(false)
                .setSilentDetectTimeOutAutoStop(false)
                .audioFlowSilenceTimeOut(5000)
                .minVolumeCallbackTime(80)
                .build()


        // Sets the flag and takes the generation in one monitor block. Example: start (gen 1),
        // stop, start (gen 2): the first thread sees 1 != 2 and returns.
        val generation = synchronized(this) {
            isStart = true
            ++mStartGeneration
        }
        // startAudioRecognize runs off the caller's thread; it is skipped if stop() came first, and
        // an exception is reported to callback and clears isStart.
        Thread {
            try {
                synchronized(this@MicrophoneAsrModule) {
                    if (!isStart || generation != mStartGeneration) return@Thread
                    // Runs while the monitor is held, so a concurrent stop() waits until this call
                    // has returned.
                    mAaiClient?.startAudioRecognize(request, mAudioRecognizeListener, mAudioRecognizeStateListener, audioRecognizeConfiguration)
                }
                // Reached only when no exception was thrown, including when the client is null.
                callback?.onRecognitionStarted()
            } catch (e: Exception) {
                synchronized(this@MicrophoneAsrModule) {
                    // Clears the flag only if no newer start() has happened, so a late failure
                    // cannot mark a newer session stopped.
                    if (generation == mStartGeneration) isStart = false
                }
                callback?.onRecognitionException(e.toString())
            }
        }.start()

    }

    fun stop() {
        synchronized(this) {
            // Holding the monitor means either the pending launch sees isStart false, or this stop
            // runs after startAudioRecognize has returned.
            mAaiClient?.stopAudioRecognize()
            isStart = false
        }
    }

    /**
     * Every state callback is ignored; only result callbacks carry data to the module.
     */
    private val mAudioRecognizeStateListener = object : AudioRecognizeStateListener {
        override fun onStartRecord(request: AudioRecognizeRequest?) {
        }

        override fun onStopRecord(request: AudioRecognizeRequest?) {
        }

        override fun onNextAudioData(audioDatas: ShortArray?, readBufferLength: Int) {
        }

        override fun onVoiceVolume(request: AudioRecognizeRequest?, volume: Int) {
        }

        override fun onSilentDetectTimeOut() {
        }

    }

    /**
     * Per-request statistics kept by statisticRecognize, reset whenever the request id changes.
     */
    private var mRecognizeRequestId: Int? = null
    private var mAverageOffset: Float = 0f
    private var mRecognizeTimes: Int = 0
    private var mMaxOffset: Long = -1
    private var mMaxOffsetResultSeq: Int = -1
    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    private var mRecognizeRequestLanguage: Int = 0
    private val mAudioRecognizeListener = object : AudioRecognizeResultListener {
        // Segment and final results are ignored; only slice results reach the callback.
        override fun onSegmentSuccess(request: AudioRecognizeRequest?, result: AudioRecognizeResult?, seq: Int) {}

        override fun onSliceSuccess(request: AudioRecognizeRequest?, result: AudioRecognizeResult?, seq: Int) {
            if (DEBUG) {
                LogUtil.d(TAG, "asr recognize slice result : ${result?.text ?: "null"}")
            }
            callback?.let { callback ->
                result?.text?.let { text ->
                    val timestamp = System.currentTimeMillis() / 1000
                    callback.onRecognitionResult(mCurrentVoiceRecognitionLanguage, text)
                    request?.let {
                        statisticRecognize(timestamp, it, result)
                    }
                }
            }

        }

        override fun onSuccess(request: AudioRecognizeRequest?, result: String?) {}

        // Each non-null exception is reported as its own onRecognitionException call; isStart is
        // left as is, so stop() is still needed before a new start().
        override fun onFailure(request: AudioRecognizeRequest?, clientException: ClientException?, serverException: ServerException?, response: String?) {
            if (DEBUG) {
                clientException?.let {
                    LogUtil.e(TAG, "asr recognize failure with clientException : $it")
                }
                serverException?.let {
                    LogUtil.e(TAG, "asr recognize failure with serverException : $it")
                }
            }
            callback?.let { callback ->
                clientException?.let {
                    callback.onRecognitionException(it.toString())
                }
                serverException?.let {
                    callback.onRecognitionException(it.toString())
                }
            }
        }

    }

    private fun statisticRecognize(timestamp: Long, request: AudioRecognizeRequest, result: AudioRecognizeResult) {
        if (!asrResultLogEnabled) {
            return
        }
        try {
            // A new request id starts a fresh set of statistics under the current language.
            if (mRecognizeRequestId == null || mRecognizeRequestId != request.requestId) {
                mRecognizeRequestId = request.requestId
                mRecognizeRequestLanguage = mCurrentVoiceRecognitionLanguage
                mAverageOffset = 0f
                mRecognizeTimes = 0
                mMaxOffset = -1
                mMaxOffsetResultSeq = -1
            }
            // Integer arithmetic with truncating division. Example: timestamp 1000,
            // request.timestamp 990, endTime-startTime 4000 gives 4000/1000 = 4, so offset = 6.
            val offset: Long = timestamp - request.timestamp - ((result.endTime - result.startTime) / 1000)
            val currentTimes = mRecognizeTimes + 1
            val weightedOffset = offset * (1f / currentTimes)
            val weightedAverageOffset = (mRecognizeTimes / currentTimes.toFloat()) * mAverageOffset
            // Running mean avg_n = offset/n + (n-1)/n * avg_(n-1). Example: avg 6 after one slice,
            // then offset 10 gives 10/2 + 0.5*6 = 8.
            mAverageOffset = weightedOffset + weightedAverageOffset
            mRecognizeTimes = currentTimes
            // The first slice of a request always becomes the maximum, even below -1.
            if (mRecognizeTimes == 1 || offset > mMaxOffset) {
                mMaxOffset = offset
                mMaxOffsetResultSeq = result.seq
            }
        } catch (e: Exception) {

        }

    }


    companion object {

        private const val TAG = "AsrModule"

        /**
         * Engine model names that start() chooses between by language.
         */
        const val ENGINE_MODE_TYPE_ZH = "16k_zh"

        const val ENGINE_MODE_TYPE_YUE = "16k_yue"
    }


}
