/*
 * Connects one side of a two-singer duet to an RTC room and drives the native audio engine in
 * anchor or deputy sing mode. The caller runs configuration first, then join, startSing, skip and
 * stop, and finally quit. Native engine callbacks and RTC callbacks come back into the listener
 * objects held here. Those objects update the current FlashDuetAudioModuleSingParams and forward
 * events to the single InnerModuleSubscriber. Headset, loopback and microphone changes fan out to
 * subscriber queues. The tune, headset, original-sing and duet controllers are combined into a
 * TuneParametersModule, which the exposed console wraps.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.content.Context
import android.os.Looper
import com.pelnoren.audioengine.AudioEngine
import com.pelnoren.audioengine.NativeProcessManager
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.memory.EmptySubscription
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.DuetNtpManager
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl.TuneControllerAudioEngineHeadsetImpl
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl.TuneControllerAudioEngineOriginalImpl
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.impl.TuneControllerAudioEngineTuneImpl
import com.pelnoren.chunk.controller.activity.room.tools.AudioEngineTools
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.RtcConsole
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams
import com.pelnoren.party.R
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/**
 * Holds the room, identity and current-song state for a duet session. When _debug is true,
 * formatting errors in log messages are rethrown instead of being swallowed.
 */
internal class FlashDuetAudioModule(private val _debug: Boolean) {

    /**
     * Holds the application context from configuration weakly. It is read only when the headset
     * receiver has to be registered again.
     */
    internal var _contextRef: WeakReference<Context?>? = null

    private var _roomId: String? = null

    private var _rtcRoomId: String? = null

    private var _duetUserId: Int = 0

    /**
     * Selects which engine mode initOrRefreshAudioEngine enters and which branch startSing takes.
     * None leaves the engine in its none mode.
     */
    private var _identity: FlashDuetRoomConfig.Identity = FlashDuetRoomConfig.Identity.None

    private var _aecEnabled: Boolean = false

    /**
     * Fraction passed to the sing engine as the duet segment interval. configuration recomputes it
     * from a percent and falls back to 0.33 when the result is outside 0..1.
     */
    private var _duetSegmentInterval: Float = 0.33F

    /**
     * The song currently handed to the engine. It is replaced only when startSing builds KSC
     * times, and it is never cleared here. Every engine callback checks it for null before doing
     * anything.
     */
    internal var _curSingParams: FlashDuetAudioModuleSingParams? = null

    internal var _userStatusProvider: UserStatusProvider? = null

    /**
     * Lazy, so the RTC module is created on first use. Usually that is configuration, which must
     * run before join connects.
     */
    private val _rtcModule: FlashDuetRoomRtcModule by lazy { FlashDuetRoomRtcModule(_debug) }

    /**
     * The callback reads this receiver's own properties. That is valid because the lambda only
     * runs on a broadcast, which comes after the lazy value exists and register has been called.
     * The last four callback arguments are ignored.
     */
    private val _headsetStatusBroadcastReceiver: HeadsetStatusBroadcastReceiver by lazy {
        HeadsetStatusBroadcastReceiver { _, isWiredHeadsetUsing, isBluetoothHeadsetUsing
                                         , isWiredHeadsetConnected, isBluetoothHeadsetConnected
                                         , _, _, _, _ ->

            AudioEngine.instance().singEngine().setHeadsetState(_headsetStatusBroadcastReceiver.isHeadsetConnected)
            // Once no headset remains connected, any original-sing mode other than 0 is forced
            // back to 0 and the user is told why.
            if (!_headsetStatusBroadcastReceiver.isHeadsetConnected
                    && console.originalSing().getOriginalStatus() != 0) {
                console.originalSing().setOriginalSingMode(0)
                ToastUtils.showText(R.string.original_stopped_by_headset)
            }
            // Fans out only the four headset flags. Iterating a LinkedBlockingQueue is weakly
            // consistent, so a subscriber removed during the loop may or may not still be called.
            for (subscriber in _headsetStatusSubscribers) {
                subscriber.onHeadsetStatusChanged(isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected)
            }
        }
    }

    /**
     * These three queues hold subscribers added by the subscribe methods and removed by the
     * matching Subscription classes at the end of the class. A subscriber offered twice is stored
     * and notified twice.
     */
    internal val _headsetStatusSubscribers: LinkedBlockingQueue<TuneController.Headset.HeadsetStatusSubscriber>
            by lazy { LinkedBlockingQueue<TuneController.Headset.HeadsetStatusSubscriber>() }

    internal val _loopbackStatusSubscribers: LinkedBlockingQueue<TuneController.Headset.LoopbackStatusSubscriber>
            by lazy { LinkedBlockingQueue<TuneController.Headset.LoopbackStatusSubscriber>() }

    internal val _microphoneStatusSubscribers: LinkedBlockingQueue<FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber>
            by lazy { LinkedBlockingQueue<FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber>() }

    /**
     * The tune controller, with the VIP check and the mute path bound to this module's state.
     */
    private val _tuneImpl: TuneControllerAudioEngineTuneImpl by lazy {
        object : TuneControllerAudioEngineTuneImpl() {
            override fun isVipEffectUsable(): Boolean {
                // No provider, or a provider that is not VIP, makes VIP effects unusable.
                return _userStatusProvider?.isVipAvailable() ?: false
            }

            /**
             * The engine mute is applied first by super, and then listeners hear the inverse. For
             * example, mute true gives enabled false to every queued subscriber and to the inner
             * subscriber for the current room.
             */
            override fun setMuteVoice(mute: Boolean) {
                super.setMuteVoice(mute)
                val enable = !mute
                for (subscriber in _microphoneStatusSubscribers) {
                    subscriber.onMicrophoneStatusChanged(enable)
                }
                _innerModuleSubscriber?.onMicrophoneStatusChanged(_roomId, enable)
            }
        }
    }
    /**
     * The headset controller answers from the broadcast receiver's cached flags and keeps the
     * loopback state in the sing engine.
     */
    private val _headsetImpl: TuneControllerAudioEngineHeadsetImpl by lazy {
        object : TuneControllerAudioEngineHeadsetImpl() {
            /**
             * A null subscriber is neither stored nor notified, but a Subscription object is still
             * returned. With notifyNow, the subscriber gets the receiver's current four flags at
             * once.
             */
            override fun subscribeHeadsetStatus(subscriber: TuneController.Headset.HeadsetStatusSubscriber?, notifyNow: Boolean): Subscription {
                if (subscriber != null) {
                    _headsetStatusSubscribers.offer(subscriber)
                    if (notifyNow) {
                        subscriber.onHeadsetStatusChanged(_headsetStatusBroadcastReceiver.isWiredHeadsetUsing, _headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing, _headsetStatusBroadcastReceiver.isWiredHeadsetConnected, _headsetStatusBroadcastReceiver.isBluetoothHeadsetConnected)
                    }
                }
                return FlashDuetAudioModuleHeadsetStatusSubscription(this@FlashDuetAudioModule, subscriber)
            }

            override fun subscribeLoopbackStatus(subscriber: TuneController.Headset.LoopbackStatusSubscriber?, notifyNow: Boolean): Subscription {
                if (subscriber != null) {
                    _loopbackStatusSubscribers.offer(subscriber)
                    if (notifyNow) {
                        subscriber.onLoopbackStatusChanged(AudioEngine.instance().singEngine().getEnableLoopback())
                    }
                }
                return FlashDuetAudioModuleLoopbackStatusSubscription(this@FlashDuetAudioModule, subscriber)
            }

            /**
             * The engine loopback is always changed and every subscriber is told. Only
             * user-initiated toggles are saved as a preference, as 1 or 0.
             */
            override fun toggleLoopback(on: Boolean, isUserOperate: Boolean) {
                val singEngine = AudioEngine.instance().singEngine()
                singEngine?.setEnableLoopback(on)
                if (isUserOperate) {
                    HelperUtils.getHelperAppInstance().setAudioLoopBack(if (on) 1 else 0)
                }
                for (subscriber in _loopbackStatusSubscribers) {
                    subscriber.onLoopbackStatusChanged(on)
                }
            }

            override fun isAnyHeadsetConnected(): Boolean {
                return _headsetStatusBroadcastReceiver.isHeadsetConnected
            }

            override fun isWiredHeadsetUsing(): Boolean {
                return _headsetStatusBroadcastReceiver.isWiredHeadsetUsing
            }

            override fun isSurelyWiredHeadsetUsing(): Boolean {
                return _headsetStatusBroadcastReceiver.isSurelyWiredHeadsetUsing
            }

            override fun isWiredHeadsetConnected(): Boolean {
                return _headsetStatusBroadcastReceiver.isWiredHeadsetConnected
            }

            override fun isBluetoothHeadsetUsing(): Boolean {
                return _headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing
            }

            override fun isBluetoothHeadsetConnected(): Boolean {
                return _headsetStatusBroadcastReceiver.isBluetoothHeadsetConnected
            }

            /**
             * Unregistering and then registering again makes the receiver re-evaluate connected
             * headsets. This does nothing if the application context has already been collected.
             */
            override fun refreshHeadsetConnectedAfterPermission() {
                val context = _contextRef?.get()
                if (context != null) {
                    _headsetStatusBroadcastReceiver.unregister()
                    _headsetStatusBroadcastReceiver.register(context)
                }
            }
        }
    }
    private val _originalSingImpl: TuneControllerAudioEngineOriginalImpl by lazy {
        TuneControllerAudioEngineOriginalImpl()
    }
    /**
     * The duet controller, which forwards only low-latency mode to the RTC module. Remote auto
     * volume always reads false and its setter does nothing. All three subscribe calls return an
     * EmptySubscription without storing the subscriber.
     */
    private val _duetImpl: TuneController.Duet by lazy {
        object : TuneController.Duet {
            override fun isLowLatencyModeEnabled(): Boolean {
                return _rtcModule.isLowLatencyModeEnabled
            }

            override fun setLowLatencyModeEnabled(enabled: Boolean) {
                _rtcModule.setLowLatencyModeEnabled(enabled)
            }

            override fun initialDuetRemoteAutoVolumeControlEnabled(): Boolean {
                return false
            }

            override fun isDuetRemoteAutoVolumeControlEnabled(): Boolean {
                return false
            }

            override fun setDuetRemoteAutoVolumeControlEnabled(enabled: Boolean) {
            }

            override fun subscribeDuetSingingCharacterChanged(subscriber: TuneController.Duet.DuetSingingCharacterChangedSubscriber?, notifyNow: Boolean): Subscription {
                return EmptySubscription()
            }

            override fun subscribeDuetRemoteVolumeChanged(subscriber: TuneController.Duet.DuetRemoteVolumeChangedSubscriber?): Subscription {
                return EmptySubscription()
            }

            override fun subscribeAnchorTuneParametersChanged(subscriber: TuneController.Duet.DuetAnchorTuneParametersSubscriber?): Subscription {
                return EmptySubscription()
            }
        }
    }

    /**
     * Combines the four controllers above. startSing and initOrRefreshAudioEngine use it to
     * initialise anchor or deputy volumes, and saveTuneParams uses it to persist them.
     */
    private val _tuneParametersModule: TuneParametersModule by lazy {
        TuneParametersModule(1, _headsetImpl, _originalSingImpl, _tuneImpl, _duetImpl)
    }

    /**
     * Every handler that takes a room id compares it with _rtcRoomId. Events from a previous room,
     * or arriving after quit has cleared the id, are dropped. Status codes go to the inner
     * subscriber as plain numbers.
     */
    private val _rtcCallback: RtcCallbackAdapter by lazy {
        object : RtcCallbackAdapter() {
            override fun onConnected(rtcRoomId: String?, costTime: Long, console: RtcConsole) {
                if (_rtcRoomId == rtcRoomId) {
                    // Reports the same status, 3, that onConnectionRecovered reports.
                    _innerModuleSubscriber?.onRtcConnectStatusChanged(_roomId, 3)
                }
            }

            override fun onConnectError(rtcRoomId: String?, errno: Int, rtcModuleErrno: Long) {
                if (_rtcRoomId == rtcRoomId) {
                    _innerModuleSubscriber?.onRtcConnectStatusChanged(_roomId, 4)
                }
            }

            override fun onDisconnected(rtcRoomId: String?) {
                if (_rtcRoomId == rtcRoomId) {

                }
            }

            override fun onConnectionLost(rtcRoomId: String?) {

            }

            /**
             * Reports status 2. onConnectError reports 4, and join reports 1 before it connects.
             */
            override fun onConnectionIntercepted(rtcRoomId: String?) {
                if (rtcRoomId == _rtcRoomId) {
                    _innerModuleSubscriber?.onRtcConnectStatusChanged(_roomId, 2)
                }
            }

            override fun onConnectionRecovered(rtcRoomId: String?) {
                if (rtcRoomId == _rtcRoomId) {
                    _innerModuleSubscriber?.onRtcConnectStatusChanged(_roomId, 3)
                }
            }

            /**
             * RTC user ids arrive as strings. Ids that do not parse as Int are silently not
             * reported.
             */
            override fun onOtherUserConnected(rtcRoomId: String?, userId: String) {
                if (_rtcRoomId == rtcRoomId) {
                    userId.toIntOrNull()?.let { _userId ->
                        _innerModuleSubscriber?.onUserConnectStatusChanged(_userId, true)
                    }
                }
            }

            override fun onOtherUserDisconnected(rtcRoomId: String?, userId: String, reason: Int) {
                if (_rtcRoomId == rtcRoomId) {
                    userId.toIntOrNull()?.let { _userId ->
                        _innerModuleSubscriber?.onUserConnectStatusChanged(_userId, false)
                    }
                }
            }

            override fun onUserSpeakingStatusChanged(userId: Int, hasAudio: Boolean) {

            }

            /**
             * Only the real speaking status is forwarded, and without a room check. The plain
             * speaking-status callback above is left empty.
             */
            override fun onUserRealSpeakingStatusChanged(userId: Int, hasAudio: Boolean) {
                _innerModuleSubscriber?.onUserSpeakingStatusChanged(userId, hasAudio)
            }

            /**
             * Replaces each outgoing local frame with the sing engine's RTC data while the engine
             * is in either fast duet mode. In any other mode it returns null, and the incoming
             * data is never used.
             */
            override fun onLocalProcessedAudioFrame(timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray?): ByteArray? {
                var byteArray: ByteArray? = null
                if (AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeFastDuetAnchorSing
                        || AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeFastDuetDeputySing) {
                    byteArray = AudioEngine.instance().singEngine().getRtcData()
                }
                return byteArray
            }

            /**
             * The counterpart of the method above: extra data that arrives with remote audio is
             * fed straight into the sing engine.
             */
            override fun onRemoteUserAudioFrame(extraData: ByteArray) {
                AudioEngine.instance().singEngine().setRtcData(extraData)
            }
        }
    }

    /**
     * Engine sing callbacks. They act only while _curSingParams is set, which startSing does
     * before the engine's data source is assigned.
     */
    private val _audioEngineSingModeListener: NativeProcessManager.SingModeListener by lazy {
        object : NativeProcessManager.SingModeListener {
            /**
             * Playback is started here, not in startSing. The engine calls back once the
             * accompaniment is ready. Progress and end time are read from the engine, play begins,
             * the song is marked as singing, and listeners get the start and end times.
             */
            override fun singAccoPrepared(accoDuration: Int) {
                _curSingParams?.let { _singParams ->
                    _singParams.progress = AudioEngine.instance().singEngine().getCurrentTime()
                    _singParams.accompanyEndTimeMillis = AudioEngine.instance().singEngine().getPlayEndTime()
                    // Duration is taken from the engine's play end time, not from accoDuration.
                    // accoDuration is only logged.
                    _singParams.duration = _singParams.accompanyEndTimeMillis
                    _rtcModule.log(format("acco prepared, audioTaskId:%1\$s, duration:%2\$s, curTime:%3\$s, endTime:%4\$s", _singParams.audioTaskId, accoDuration, _singParams.progress, _singParams.accompanyEndTimeMillis))
                    AudioEngine.instance().singEngine().play()
                    _singParams.isSinging = true
                    _innerModuleSubscriber?.onDuetSingStarted(_roomId, _singParams.audioTaskId, _singParams.accompanyStartTimeMillis, _singParams.accompanyEndTimeMillis)
                }
            }

            override fun singAccoCurrentTimeChanged(currentTime: Int, accoDuration: Int) {

            }

            /**
             * A natural end resets original-sing mode to 0, stops the engine and reports the task
             * as finished.
             */
            override fun singAccoPlayEnd() {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("acco play end, audioTaskId:%1\$s", _singParams.audioTaskId))
                    _singParams.isSinging = false
                    console.originalSing().setOriginalSingMode(0)
                    AudioEngine.instance().singEngine().stop()
                    _innerModuleSubscriber?.onDuetSingFinished(_roomId, _singParams.audioTaskId)
                }
            }

            /**
             * An error marks the song as not singing and reports it. The engine is not stopped
             * here.
             */
            override fun singAccoError(error: Int) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("acco error, audioTaskId:%1\$s", _singParams.audioTaskId))
                    _singParams.isSinging = false
                    _innerModuleSubscriber?.onDuetSingAccompanyError(_roomId, _singParams.audioTaskId)
                }
            }

            override fun singMixMusicPlayEnd() {

            }

            override fun singAvgScore(first: Float, second: Float) {

            }

            override fun singScore(first: Float, second: Float, third: Float, fourth: Int) {

            }
        }
    }
    /**
     * Engine duet callbacks. Progress and character changes update the sing params. The other
     * callbacks only log, apart from the three at the end, which carry messages and audio over the
     * RTC module.
     */
    private val _audioEngineDuetListener: NativeProcessManager.DuetListener by lazy {
        object : NativeProcessManager.DuetListener {
            /**
             * Ticks for any other task id are ignored. Listeners get duration and skipTime along
             * with the engine values, so they can draw progress without reading the params.
             */
            override fun duetAccoCurrentTimeChanged(singTaskId: Int, anchorId: Int, deputyId: Int, myTurn: Boolean, remoteTurn: Boolean, accoTime: Int, delay: Int) {
                _curSingParams?.let { _singParams ->
                    if (_singParams.audioTaskId == singTaskId) {
                        _singParams.progress = accoTime
                        _innerModuleSubscriber?.onDuetAccoCurrentTimeChanged(_roomId, singTaskId, anchorId, deputyId, myTurn, remoteTurn, accoTime, _singParams.duration, _singParams.skipTime)

                        // 1 while the anchor's part is sung, 2 while the deputy's part is sung
                        var newCharacter = if (_singParams.isAnchor) {
                            if (myTurn) 1 else 2
                        } else {
                            if (myTurn) 2 else 1
                        }
                        // curSingCharacter starts at 0, so the first matching tick always fires.
                        // After that, only a change of turn notifies. For example, a deputy tick
                        // with myTurn true gives 2.
                        if (_singParams.curSingCharacter != newCharacter) {
                            _singParams.curSingCharacter = newCharacter
                            _innerModuleSubscriber?.onDuetSingCharacterChanged(_roomId, singTaskId, newCharacter, myTurn)
                        }
                    }
                }
            }

            /**
             * Asks DuetNtpManager for time, passing whether the engine is currently in anchor
             * mode.
             */
            override fun duetNtpTime(): Long {
                return DuetNtpManager.time(AudioEngine.instance().getCurrentMode() == AudioEngine.MCLiveMode.MCLiveModeFastDuetAnchorSing)
            }

            override fun duetOpenStatusChanged(isOpen: Boolean) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("duet open status changed, audioTaskId:%1\$s, isOpen:%2\$s", _singParams.audioTaskId, if (isOpen) 1 else 0))
                }
            }

            override fun duetAnchorPitchChanged(pitch: Int) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("duet anchor pitch changed, audioTaskId:%1\$s, pitch:%2\$s", _singParams.audioTaskId, pitch))
                }
            }

            override fun duetAnchorVolumeChanged(volume: Float) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("duet anchor volume changed, audioTaskId:%1\$s, volume:%2\$s", _singParams.audioTaskId, volume))
                }
            }

            override fun duetRemoteVolumeChanged(volume: Float) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("duet remote volume changed, audioTaskId:%1\$s, volume:%2\$s", _singParams.audioTaskId, volume))
                }
            }

            override fun duetSyncDuetOpenTime(time: Int) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("duet sync duet open time, audioTaskId:%1\$s, time:%2\$s", _singParams.audioTaskId, time))
                }
            }

            override fun duetSyncSuccess(costTime: Int, delay: Int) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("duet sync succeed, audioTaskId:%1\$s, costTime:%2\$s, delay:%3\$s", _singParams.audioTaskId, costTime, delay))
                }
            }

            override fun duetQuirksResetAccoTime(newTime: Int, oldTime: Int) {
                _curSingParams?.let { _singParams ->
                    _rtcModule.log(format("duet quirks reset acco time, audioTaskId:%1\$s, newTime:%2\$s, oldTime:%3\$s", _singParams.audioTaskId, newTime, oldTime))
                }
            }

            /**
             * Null messages are dropped. Audio send and read below pass straight through to the
             * RTC module.
             */
            override fun duetSendRtcMsg(msg: ByteArray?, cmdId: Int) {
                if (msg != null) {
                    _rtcModule.sendRtcCmdMsg(cmdId, msg)
                }
            }

            override fun duetSendRtcAudio(audio: ByteArray?) {
                _rtcModule.sendRtcAudio(audio)
            }

            override fun duetReadRtcAudio(byteSize: Int): ByteArray? {
                return _rtcModule.readRtcAudio(byteSize)
            }

        }
    }

    /**
     * The console exposed to callers. Its three parts share this module and the same
     * TuneParametersModule, so settings made through any of them act on one engine state.
     */
    internal val console: FlashDuetRoomAudioConsole by lazy {
        FlashDuetRoomAudioConsoleImpl(TuneConsoleImpl(this@FlashDuetAudioModule, _tuneParametersModule)
                , OriginalSingConsoleImpl(this@FlashDuetAudioModule, _tuneParametersModule)
                , IOConsoleImpl(this@FlashDuetAudioModule, _tuneParametersModule)
        )
    }

    internal var _innerModuleSubscriber: FlashDuetAudioModule.InnerModuleSubscriber? = null

    /**
     * Only one inner subscriber is kept. Subscribing again replaces it, and the earlier
     * Subscription then reports itself as unsubscribed because the stored subscriber no longer
     * matches.
     */
    internal fun subscribeInnerModule(subscriber: FlashDuetAudioModule.InnerModuleSubscriber?): Subscription {
        _innerModuleSubscriber = subscriber
        return FlashDuetAudioModuleInnerSubscription(this, subscriber)
    }

    /**
     * Unsubscribing clears the slot even if a newer subscriber has since taken it.
     */
    private class FlashDuetAudioModuleInnerSubscription(observer: FlashDuetAudioModule, subscriber: FlashDuetAudioModule.InnerModuleSubscriber?)
        : SubscriptionImpl<FlashDuetAudioModule, FlashDuetAudioModule.InnerModuleSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetAudioModule, subscriber: FlashDuetAudioModule.InnerModuleSubscriber): Boolean {
            return observer._innerModuleSubscriber != subscriber
        }

        override fun unsubscribe(observer: FlashDuetAudioModule, subscriber: FlashDuetAudioModule.InnerModuleSubscriber) {
            observer._innerModuleSubscriber = null
        }
    }

    /**
     * Unlike the headset variant, a non-null subscriber is always told the current microphone
     * state immediately.
     */
    internal fun subscribeMicrophoneStatus(subscriber: FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber?): Subscription {
        if (subscriber != null) {
            _microphoneStatusSubscribers.offer(subscriber)
            subscriber.onMicrophoneStatusChanged(console.io().isMicrophoneEnabled())
        }
        return FlashDuetAudioModuleMicrophoneStatusSubscription(this, subscriber)
    }
    private class FlashDuetAudioModuleMicrophoneStatusSubscription(observer: FlashDuetAudioModule, subscriber: FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber?)
        : SubscriptionImpl<FlashDuetAudioModule, FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetAudioModule, subscriber: FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber): Boolean {
            return !observer._microphoneStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: FlashDuetAudioModule, subscriber: FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber) {
            observer._microphoneStatusSubscribers.remove(subscriber)
        }
    }

    /**
     * Call this once before join. It stores the provider and context, configures RTC with the user
     * id as a string, and starts listening for headset changes.
     */
    internal fun configuration(context: Context?, looper: Looper, userStatusProvider: UserStatusProvider, trtcAppId: Int, trtcUserSign: String?, sectionSwitchPercent: Int, lowLatencyModeEnabled: Boolean, aecEnabled: Boolean, rtcLogLevel: Int) {
        val applicationContext = context?.applicationContext
        _contextRef = WeakReference(applicationContext)
        _userStatusProvider = userStatusProvider
        _rtcModule.configuration(context, looper, userStatusProvider.userId().toString(), trtcAppId, trtcUserSign, lowLatencyModeEnabled, rtcLogLevel)
        _aecEnabled = aecEnabled
        // The percent is scaled to a fraction. For example, 50 becomes 0.5, while 150 gives 1.5
        // and -10 gives -0.1, and both of those fall back to 0.33.
        _duetSegmentInterval = sectionSwitchPercent * 0.01F
        _duetSegmentInterval.let { _tmp ->
            if (_tmp < 0 || _tmp > 1) {
                _duetSegmentInterval = 0.33F
            }
        }
        // Registration needs a context, so a null context skips it. The headset flags then keep
        // the receiver's defaults.
        if (context != null && applicationContext != null) {
            _headsetStatusBroadcastReceiver.register(context)
        }
    }

    /**
     * Calling join again with the same values changes only _roomId. A different RTC room or duet
     * user resets everything. A different identity alone reconnects to the same RTC room and
     * switches the engine mode.
     */
    internal fun join(roomId: String?, rtcRoomId: String, identity: FlashDuetRoomConfig.Identity, duetUserId: Int) {
        _roomId = roomId
        // The fields are assigned before initOrRefreshAudioEngine because that method chooses its
        // mode from _identity and passes _duetUserId to the engine. The release comes first so the
        // engine leaves its old mode before the new one is set.
        if (_rtcRoomId != rtcRoomId || _duetUserId != duetUserId) {
            releaseAudioEngine()
            _rtcRoomId = rtcRoomId
            _identity = identity
            _duetUserId = duetUserId
            _innerModuleSubscriber?.onRtcConnectStatusChanged(_roomId, 1)
            _rtcModule.connect(roomId, rtcRoomId, true, _rtcCallback)
            initOrRefreshAudioEngine()
        } else if (_identity != identity) {
            releaseAudioEngine()
            _identity = identity
            _innerModuleSubscriber?.onRtcConnectStatusChanged(_roomId, 1)
            _rtcModule.connect(roomId, rtcRoomId, true, _rtcCallback)
            initOrRefreshAudioEngine()
        }
    }

    /**
     * Clearing _rtcRoomId first makes any RTC callbacks that arrive late fail the room check.
     * _curSingParams is kept.
     */
    internal fun quit() {
        _roomId = null
        _rtcRoomId = null
        releaseAudioEngine()
        _rtcModule.disconnect()
        _headsetStatusBroadcastReceiver.unregister()
    }

    /**
     * Only Anchor and Deputy start anything. Each side builds KSC times for its own half. For
     * example, with isAnchorSingFirstPart true, the anchor passes true and the deputy passes
     * false. Playback itself begins in singAccoPrepared.
     */
    internal fun startSing(audioTaskId: Int, isAnchorSingFirstPart: Boolean, accompanySingParams: FlashDuetAccompanySingParams) {
        when (_identity) {
            FlashDuetRoomConfig.Identity.Anchor -> {
                _rtcModule.log(format("start sing, isAnchor:%1\$s, audioTaskId:%2\$s, start:%3\$s, end:%4\$s", 1, audioTaskId, accompanySingParams.accompanyStartTime, accompanySingParams.accompanyEndTime))
                DuetNtpManager.triggerNtp()
                val curSingParams = FlashDuetAudioModuleSingParams(audioTaskId, true, accompanySingParams.lyric, accompanySingParams.audioFile, accompanySingParams.guideFile).apply {
                    this.accompanyStartTimeMillis = accompanySingParams.accompanyStartTime
                }
                _tuneParametersModule.initAnchorVolumes(_rtcModule.isLowLatencyModeEnabled)
                // When no KSC times can be built, neither _curSingParams nor the engine source is
                // changed, so no prepared callback follows for this task.
                val kscTimes = AudioEngineTools().buildDuetSingKscTimes(accompanySingParams.lyric, isAnchorSingFirstPart)
                if (kscTimes != null) {
                    _curSingParams = curSingParams
                    AudioEngine.instance().singEngine().apply {
                        setTaskId(audioTaskId)
                        setDataSource(accompanySingParams.audioFile.absolutePath, accompanySingParams.guideFile?.absolutePath
                                ?: "", kscTimes, accompanySingParams.accompanyStartTime, accompanySingParams.accompanyEndTime)
                    }
                }
            }

            FlashDuetRoomConfig.Identity.Deputy -> {
                _rtcModule.log(format("start sing, isAnchor:%1\$s, audioTaskId:%2\$s, start:%3\$s, end:%4\$s", 0, audioTaskId, accompanySingParams.accompanyStartTime, accompanySingParams.accompanyEndTime))
                DuetNtpManager.triggerNtp()
                val curSingParams = FlashDuetAudioModuleSingParams(audioTaskId, false, accompanySingParams.lyric, accompanySingParams.audioFile, accompanySingParams.guideFile).apply {
                    this.accompanyStartTimeMillis = accompanySingParams.accompanyStartTime
                }
                _tuneParametersModule.initDeputyVolumes(_rtcModule.isLowLatencyModeEnabled)
                // The negated flag gives the deputy the half the anchor does not sing.
                val kscTimes = AudioEngineTools().buildDuetSingKscTimes(accompanySingParams.lyric, !isAnchorSingFirstPart)
                if (kscTimes != null) {
                    _curSingParams = curSingParams
                    AudioEngine.instance().singEngine().apply {
                        setTaskId(audioTaskId)
                        setDataSource(accompanySingParams.audioFile.absolutePath, accompanySingParams.guideFile?.absolutePath
                                ?: "", kscTimes, accompanySingParams.accompanyStartTime, accompanySingParams.accompanyEndTime)
                    }
                }
            }

            else -> {

            }
        }
    }

    /**
     * Only the anchor seeks, and only for the current task when the skip point is more than 2000
     * past the progress. For example, progress 10000 and skipTime 15000 gives a seek, while
     * progress 14000 does not.
     */
    internal fun skip(audioTaskId: Int) {
        _curSingParams?.let { _singParams ->
            if (_identity == FlashDuetRoomConfig.Identity.Anchor
                    && _singParams.audioTaskId == audioTaskId
                    && _singParams.skipTime - _singParams.progress > 2000) {
                _rtcModule.log(format("skip acco, audioTaskId:%1\$s, seekTo:%2\$s", audioTaskId, _singParams.skipTime))
                AudioEngine.instance().singEngine().seekDuetAccoTime(_singParams.skipTime)
            }
        }
    }

    /**
     * The argument is the next task id, so the current song is stopped only when the ids differ.
     * The engine is then retargeted to the next id. Passing the current song's own id does
     * nothing.
     */
    internal fun stop(audioTaskId: Int) {
        _curSingParams?.let { _singParams ->
            if (_singParams.audioTaskId != audioTaskId) {
                _rtcModule.log(format("stop sing, isAnchor:%1\$s, audioTaskId:%2\$s, nextAudioTaskId:%3\$s", if (_identity == FlashDuetRoomConfig.Identity.Anchor) 1 else 0, _singParams.audioTaskId, audioTaskId))
                console.originalSing().setOriginalSingMode(0)
                AudioEngine.instance().singEngine().apply {
                    stop()
                    setTaskId(audioTaskId)
                }
                _singParams.isSinging = false
            }
        }
    }

    /**
     * Any identity other than Anchor, None included, saves the deputy values.
     */
    internal fun saveTuneParams() {
        if (_identity == FlashDuetRoomConfig.Identity.Anchor) {
            _tuneParametersModule.saveAnchorAll()
        } else {
            _tuneParametersModule.saveDeputyAll()
        }
    }

    /**
     * False when no song has been set or the last one ended, errored or was stopped.
     */
    internal fun isAnySongSinging(): Boolean {
        return _curSingParams?.isSinging == true
    }

    /**
     * Checks the guide file on disk at call time. A missing guide gives false.
     */
    internal fun isSingingSongHasOrigianlSing(): Boolean {

        return _curSingParams?.guide?.exists() == true
    }

    /**
     * Anchor and Deputy differ only in engine mode, volume set and stream status value. Both reset
     * the NTP sync, install both listeners, set the user id (0 with no provider) and AEC, and then
     * configure the sing engine with headset state, segment interval, unmute and the partner's id.
     */
    private fun initOrRefreshAudioEngine() {
        when (_identity) {
            FlashDuetRoomConfig.Identity.Anchor -> {
                DuetNtpManager.triggerNtp()
                // Both listeners are set before the engine switches mode.
                NativeProcessManager.getInstance().setSingModeListener(_audioEngineSingModeListener)
                NativeProcessManager.getInstance().setDuetListener(_audioEngineDuetListener)
                AudioEngine.instance().setSelfId(_userStatusProvider?.userId() ?: 0)
                AudioEngine.instance().setEnableAec(_aecEnabled)
                AudioEngine.instance().changeLiveModeToFastDuetAnchorSing(this@FlashDuetAudioModule)
                _rtcModule.log(format("change live mode to, mode:%1\$s", AudioEngine.MCLiveMode.MCLiveModeFastDuetAnchorSing.ordinal))
                AudioEngine.instance().singEngine().apply {
                    setHeadsetState(_headsetStatusBroadcastReceiver.isHeadsetConnected)
                    setDuetSegmentInterval(_duetSegmentInterval)
                    setMute(false)
                    setDuetUserId(_duetUserId)
                }
                _tuneParametersModule.initAnchorVolumes(_rtcModule.isLowLatencyModeEnabled)

                StreamManager.ins().changeStreamStatus(5)
            }

            FlashDuetRoomConfig.Identity.Deputy -> {
                DuetNtpManager.triggerNtp()
                NativeProcessManager.getInstance().setSingModeListener(_audioEngineSingModeListener)
                NativeProcessManager.getInstance().setDuetListener(_audioEngineDuetListener)
                AudioEngine.instance().setSelfId(_userStatusProvider?.userId() ?: 0)
                AudioEngine.instance().setEnableAec(_aecEnabled)
                AudioEngine.instance().changeLiveModeToFastDuetDeputySing(this@FlashDuetAudioModule)
                _rtcModule.log(format("change live mode to, mode:%1\$s", AudioEngine.MCLiveMode.MCLiveModeFastDuetDeputySing.ordinal))
                AudioEngine.instance().singEngine().apply {
                    setHeadsetState(_headsetStatusBroadcastReceiver.isHeadsetConnected)
                    setDuetSegmentInterval(_duetSegmentInterval)
                    setMute(false)
                    setDuetUserId(_duetUserId)
                }
                _tuneParametersModule.initDeputyVolumes(_rtcModule.isLowLatencyModeEnabled)

                StreamManager.ins().changeStreamStatus(17)
            }

            else -> {
                // Same as releaseAudioEngine, except the stream status is left alone.
                NativeProcessManager.getInstance().setDuetListener(null)
                AudioEngine.instance().changeLiveModeToNone(this@FlashDuetAudioModule)
                _rtcModule.log(format("change live mode to, mode:%1\$s", AudioEngine.MCLiveMode.MCLiveModeNone.ordinal))
            }
        }
    }

    /**
     * Detaches only the duet listener, so the sing-mode listener stays installed. The engine is
     * put in none mode and the stream status is set to 0.
     */
    private fun releaseAudioEngine() {
        NativeProcessManager.getInstance().setDuetListener(null)
        AudioEngine.instance().changeLiveModeToNone(this@FlashDuetAudioModule)
        _rtcModule.log(format("change live mode to, mode:%1\$s", AudioEngine.MCLiveMode.MCLiveModeNone.ordinal))

        StreamManager.ins().changeStreamStatus(0)
    }

    /**
     * The single callback target for room-level events. Every method except the two user-status
     * ones carries the current _roomId, which may be null after quit.
     */
    internal interface InnerModuleSubscriber {
        fun onRtcConnectStatusChanged(roomId: String?, @FlashDuetRoomConfig.ConnectStatus status: Int)
        fun onUserConnectStatusChanged(userId: Int, isConnected: Boolean)
        fun onUserSpeakingStatusChanged(userId: Int, isSpeaking: Boolean)
        fun onMicrophoneStatusChanged(roomId: String?, isEnabled: Boolean)
        fun onDuetSingStarted(roomId: String?, audioTaskId: Int, accompanyStartTimeMillis: Int, accompanyEndTimeMillis: Int)
        fun onDuetSingFinished(roomId: String?, audioTaskId: Int)
        fun onDuetSingAccompanyError(roomId: String?, audioTaskId: Int)
        fun onDuetSingCharacterChanged(roomId: String?, audioTaskId: Int, @RoomConfig.DuetSinger character: Int, myTurn: Boolean)
        fun onDuetAccoCurrentTimeChanged(roomId: String?, audioTaskId: Int, anchorId: Int, deputyId: Int, myTurn: Boolean, remoteTurn: Boolean, accoTime: Int, duration: Int, skipTime: Int)
    }

    /**
     * Uses Locale.ENGLISH with positional arguments. For example, "id:%1\$s" with 7 gives "id:7".
     * With no args, the formatter is returned untouched. A bad pattern is rethrown in debug
     * builds, and otherwise the exception message becomes the log text.
     */
    private fun format(formatter: String, vararg args: Any?): String {
        var result = formatter
        try {
            if (args.isNotEmpty()) {
                result = formatter.format(Locale.ENGLISH, *args)
            }
        } catch (e: Exception) {
            if (_debug) {
                throw e
            }
            result = e.message ?: "exception"
        }
        return result
    }

    /**
     * Per-song state, created in startSing and mutated by the engine callbacks.
     */
    internal class FlashDuetAudioModuleSingParams(val audioTaskId: Int, val isAnchor: Boolean, lyric: NewLyricInfo,
                                                  audio: File, val guide: File?) {
        var progress: Int = 0

        var duration: Int = 0

        /**
         * Computed once from the lyric at construction. skip seeks to it, and it is reported with
         * every progress tick.
         */
        val skipTime: Int = FlashDuetRoomConfig.SingConfig.calculateAccompanySkipTime(lyric)

        var accompanyStartTimeMillis: Int = 0
        var accompanyEndTimeMillis: Int = 0

        /**
         * 0 until the first duet tick. Afterwards it is 1 or 2, as mapped in
         * duetAccoCurrentTimeChanged.
         */
        var curSingCharacter: Int = 0

        var isSinging: Boolean = false
    }

    /**
     * A subscriber counts as unsubscribed once it is absent from the headset queue. Unsubscribing
     * removes a single occurrence.
     */
    internal class FlashDuetAudioModuleHeadsetStatusSubscription(observer: FlashDuetAudioModule,
                                                                 subscriber: TuneController.Headset.HeadsetStatusSubscriber?)
        : SubscriptionImpl<FlashDuetAudioModule, TuneController.Headset.HeadsetStatusSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetAudioModule, subscriber: TuneController.Headset.HeadsetStatusSubscriber): Boolean {
            return !observer._headsetStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: FlashDuetAudioModule, subscriber: TuneController.Headset.HeadsetStatusSubscriber) {
            observer._headsetStatusSubscribers.remove(subscriber)
        }
    }

    /**
     * Same scheme as above, for the loopback queue.
     */
    internal class FlashDuetAudioModuleLoopbackStatusSubscription(observer: FlashDuetAudioModule,
                                                                  subscriber: TuneController.Headset.LoopbackStatusSubscriber?)
        : SubscriptionImpl<FlashDuetAudioModule, TuneController.Headset.LoopbackStatusSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetAudioModule, subscriber: TuneController.Headset.LoopbackStatusSubscriber): Boolean {
            return !observer._loopbackStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: FlashDuetAudioModule, subscriber: TuneController.Headset.LoopbackStatusSubscriber) {
            observer._loopbackStatusSubscribers.remove(subscriber)
        }
    }

}
