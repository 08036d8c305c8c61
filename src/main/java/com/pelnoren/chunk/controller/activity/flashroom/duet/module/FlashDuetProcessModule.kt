/*
 * Tracks one duet-singing round at a time: downloading the chosen accompaniment, waiting for the
 * partner to be ready, starting to sing on a shared server time, and finishing. Each round lives
 * in a CurrentAccompanyRecord keyed by room and audio task. Download callbacks, incoming room
 * messages and player events all move that record through FlashDuetProcess states under one lock,
 * and each changeProcessTo* method notifies the queued FlashDuetRoomProcessSubscribers only when
 * the state actually changes. Messages this module asks the inner subscriber to build are kept in
 * _unReceiptMessages until a receipt with the same tag arrives. Incoming messages are deduplicated
 * by tag in _processedMessageTags.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.content.Context
import android.os.Looper
import androidx.annotation.IntDef
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.im.message.flashroom.duet.AbsFlashDuetRoomMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomNextSongMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomReceiptMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomResourcePreparedMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomSkipMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomStartSingMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.accompany.FlashDuetAccompanyManager
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomProcessConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomProcessSubscriber
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyDownloadEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Keys into both _unReceiptMessages and _processedMessageTags, so at most one unreceipted outgoing
 * message and one last-processed incoming tag are kept per kind; a newer message of the same kind
 * replaces the older one.
 */
private const val TAG_FLASH_DUET_NEXT_SONG = "FLASH_DUET_NEXT_SONG"
private const val TAG_FLASH_DUET_PREPARED_AND_START_SING = "FLASH_DUET_PREPARED"
private const val TAG_FLASH_DUET_START_SING = "FLASH_DUET_START_SING"

/**
 * _debug is stored but not read anywhere in this class.
 */
class FlashDuetProcessModule(private val _debug: Boolean) {

    /**
     * Allowed values of CurrentAccompanyRecord.process; the numbers are only identifiers, and the
     * code never orders or compares them by size.
     */
    @IntDef(
        FlashDuetProcess.NONE
        , FlashDuetProcess.RESOURCE_DOWNLOADING
        , FlashDuetProcess.RESOURCE_DOWNLOAD_FAILED
        , FlashDuetProcess.WAITING_ANOTHER_DOWNLOADING
        , FlashDuetProcess.SING_STARTING
        , FlashDuetProcess.SINGING
        , FlashDuetProcess.SING_FINISHING
        , FlashDuetProcess.SING_FINISHED
        , FlashDuetProcess.SING_ACCOMPANY_ERROR)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class FlashDuetProcess {
        companion object {
            const val NONE = 0
            const val RESOURCE_DOWNLOADING = 1
            const val RESOURCE_DOWNLOAD_FAILED = 2
            const val WAITING_ANOTHER_DOWNLOADING = 3
            const val SING_STARTING = 4
            const val SINGING = 5
            const val SING_FINISHING = 6
            const val SING_FINISHED = 7
            const val SING_ACCOMPANY_ERROR = 8
        }
    }

    /**
     * State for one audio task. A fresh instance is created whenever the audio task id changes, so
     * identity comparison (==, with no equals override here) is enough to tell whether a delayed
     * event still belongs to the current round.
     */
    class CurrentAccompanyRecord(
        val roomId: String?,
        val audioTaskId: Int,
        val accompany: FlashDuetAccompanyEntity?,
        val isAnchorSingFirstPart: Boolean
    ) {
        /**
         * Parsed lyric and timing data, set only after a successful download and parse; start
         * times are later overwritten from the start-sing message.
         */
        var accompanySingParams: FlashDuetAccompanySingParams? = null
        @FlashDuetProcess
        var process: Int = FlashDuetProcess.NONE
        /**
         * Set once a state-0 resource-prepared message from the partner arrives for this task;
         * onDownloadSucceed then goes straight to SING_STARTING instead of waiting.
         */
        var isAnotherResourcePrepared = false
        /**
         * Both start at -1, so the first changeProcessToDownloading(0, 1) always counts as a
         * progress change and notifies subscribers.
         */
        var downloadingProgress: Int = -1
        var downloadingMax: Int = -1
        var accompanyWithFiles: FlashDuetAccompanyDownloadEntity? = null
        /**
         * False whenever accompany is null, so the empty record never matches any download
         * callback.
         */
        fun isSameAccompany(roomId: String?, beatId: Int) = this.roomId == roomId && this.accompany != null && this.accompany.beatId == beatId
        /**
         * Unlike isSameAccompany, this matches on task id alone and so can match a record whose
         * accompany is null.
         */
        fun isSameAudioTask(roomId: String?, audioTaskId: Int) = this.roomId == roomId && this.audioTaskId == audioTaskId
    }

    /**
     * Outbound side of the module: the owner builds and sends the actual room messages, and
     * returns them so this module can track receipts and resend.
     */
    interface InnerModuleSubscriber {
        /**
         * 监听当前等待自己下载的资源改变
         */
        fun onAudioTaskIdChanged(roomId: String?, audioTaskId: Int)

        /**
         * 监听发送数据给服务器，出现意外，需要重新发送
         */
        fun onResendUnReceiptMessage(message: AbsFlashDuetRoomMessage)
        
        /**
         * 监听当前用户已完成资源下载或下载失败
         */
        fun onSelfPreparedResources(
            roomId: String?,
            audioTaskId: Int,
            isSucceed: Boolean,
            @FlashDuetRoomConfig.DownloadFailedReason failedReason: Int)
                : FlashDuetRoomResourcePreparedMessage?

        /**
         * 监听所有用户已完成资源下载
         */
        fun onAllUserPreparedResources(
            roomId: String?,
            audioTaskId: Int,
            singStartTime: Long,
            accompanyStartTime: Int,
            accompanyEndTime: Int
        ) : FlashDuetRoomStartSingMessage?

        /**
         * 监听切歌
         */
        fun onShouldSwitchToNextSong(
            roomId: String?,
            audioTaskId: Int,
            beat: FlashDuetAccompanyEntity?,
            anchorSingFirstPart: Int) : FlashDuetRoomNextSongMessage?

        /**
         * 监听发送消息确认回执
         */
        fun onSendMessageReceipt(roomId: String?, tag: String?)

        /**
         * 监听应开始唱歌
         */
        fun onSingShouldStart(roomId: String?, identity: FlashDuetRoomConfig.Identity, isAnchorSingFirstPart: Boolean, audioTaskId: Int, accompanySingParams: FlashDuetAccompanySingParams)

        /**
         * 监听跳过
         */
        fun onSkip(roomId: String?, identity: FlashDuetRoomConfig.Identity, audioTaskId: Int)
    }

    /**
     * Reentrant, so changeProcessTo* methods can take the lock again when called from callbacks
     * and handlers that already hold it.
     */
    private val _lock: ReentrantLock by lazy { ReentrantLock() }
    private val _random: Random by lazy { Random() }
    private val _messageSender: MessageSender by lazy { MessageSender() }
    /**
     * Outgoing messages still awaiting a receipt, keyed by the TAG_ constants; values are resent
     * by onReceivedResendUnReceiptMessages.
     */
    private val _unReceiptMessages : HashMap<String, AbsFlashDuetRoomMessage> by lazy { HashMap<String, AbsFlashDuetRoomMessage>() }
    /**
     * Last handled message tag per kind; a repeat of the same tag is ignored, but a different tag
     * of that kind replaces the entry.
     */
    private val _processedMessageTags: HashMap<String, String> by lazy { HashMap<String, String>() }
    private var _innerModuleSubscriber: InnerModuleSubscriber? = null
    /**
     * LinkedBlockingQueue lets subscribe and unsubscribe run while notifications iterate over it.
     */
    private val _subscribers: LinkedBlockingQueue<FlashDuetRoomProcessSubscriber> by lazy { LinkedBlockingQueue<FlashDuetRoomProcessSubscriber>() }
    private var _roomId: String? = null
    private var _identity: FlashDuetRoomConfig.Identity = FlashDuetRoomConfig.Identity.None
    private var _playMode: FlashDuetRoomConfig.PlayMode = FlashDuetRoomConfig.PlayMode.None
    /**
     * Built during construction while _roomId is still null; its audioTaskId of 0 means a join or
     * next-song with task id 0 leaves the state unchanged.
     */
    private val _emptyAccompanyRecord = CurrentAccompanyRecord(_roomId, 0, null, true)
    private var _curAccompanyRecord = _emptyAccompanyRecord
    private var _userStatusProvider: UserStatusProvider? = null
    private var _contextRef: WeakReference<Context>? = null
    /**
     * Every callback first checks isSameAccompany against the current record, so progress from a
     * download that belongs to a replaced beat is dropped.
     */
    private val _accompanyDownloadCallback: FlashDuetAccompanyManager.FlashDuetAccompanyDownloadCallback by lazy {
        object : FlashDuetAccompanyManager.FlashDuetAccompanyDownloadCallback {
            /**
             * The three early stages all report progress 0 of 1; after the first one,
             * changeProcessToDownloading finds nothing changed and notifies no one.
             */
            override fun onRequestingInformation(beatId: Int) {
                _lock.withLock {
                    if (_curAccompanyRecord.isSameAccompany(_roomId, beatId)) {
                        changeProcessToDownloading(_curAccompanyRecord, 0, 1)
                    }
                }
            }

            override fun onRequestInformationSucceed(accompany: FlashDuetAccompanyDownloadEntity) {
                _lock.withLock {
                    if (_curAccompanyRecord.isSameAccompany(_roomId, accompany.beatId)) {
                        changeProcessToDownloading(_curAccompanyRecord, 0, 1)
                    }
                }
            }

            override fun onDownloadStarted(beatId: Int, accompany: FlashDuetAccompanyDownloadEntity) {
                _lock.withLock {
                    if (_curAccompanyRecord.isSameAccompany(_roomId, accompany.beatId)) {
                        changeProcessToDownloading(_curAccompanyRecord, 0, 1)
                    }
                }
            }

            override fun onDownloading(accompany: FlashDuetAccompanyDownloadEntity, progress: Int, max: Int) {
                _lock.withLock {
                    if (_curAccompanyRecord.isSameAccompany(_roomId, accompany.beatId)) {
                        _curAccompanyRecord.accompanyWithFiles = accompany
                        // Keeps max at least 1 and at least progress. Example: progress 30, max 0
                        // gives max(30, max(0, 1)) = 30; progress 30, max 100 gives 100.
                        changeProcessToDownloading(_curAccompanyRecord, progress, progress.coerceAtLeast(max.coerceAtLeast(1)))
                    }
                }
            }

            override fun onDownloadSucceed(accompany: FlashDuetAccompanyDownloadEntity) {
                _lock.withLock {
                    if (_curAccompanyRecord.isSameAccompany(_roomId, accompany.beatId)) {
                        _curAccompanyRecord.accompanyWithFiles = accompany
                        // A null result means the files are missing or unparsable, which is
                        // reported as a failed download with reason 7.
                        val accompanyWithParams = FlashDuetAccompanyManager.instance().checkFileExistsAndParse(accompany)
                        if (accompanyWithParams != null) {
                            _curAccompanyRecord.accompanySingParams = accompanyWithParams
                            // The state changes before the prepared message is built, so
                            // subscribers see SING_STARTING or WAITING_ANOTHER_DOWNLOADING before
                            // the partner is told.
                            if (_curAccompanyRecord.isAnotherResourcePrepared) {
                                changeProcessToSingStarting(_curAccompanyRecord)
                            } else {
                                changeProcessToAnotherDownloading(_curAccompanyRecord)
                            }
                            // The inner subscriber builds and sends the "self prepared" message; a
                            // non-null result is remembered until its receipt arrives.
                            val message = _innerModuleSubscriber
                                ?.onSelfPreparedResources(
                                    _curAccompanyRecord.roomId,
                                    _curAccompanyRecord.audioTaskId,
                                    true,
                                    13
                                )
                            if (message == null) {
                                _unReceiptMessages.remove(TAG_FLASH_DUET_PREPARED_AND_START_SING)
                            } else {
                                _unReceiptMessages[TAG_FLASH_DUET_PREPARED_AND_START_SING] = message
                                // The same call that onReceivedResendUnReceiptMessages makes after
                                // each resend pass.
                                _messageSender.sWithoutMultiply(2, 1000)
                            }
                        } else {
                            changeProcessToDownloadFailed(_curAccompanyRecord, 7)
                        }
                    }
                }
            }

            override fun onDownloadFailed(@FlashDuetRoomConfig.DownloadFailedReason reason: Int, beatId: Int, accompany: FlashDuetAccompanyDownloadEntity?) {
                _lock.withLock {
                    if (_curAccompanyRecord.isSameAccompany(_roomId, beatId)) {
                        changeProcessToDownloadFailed(_curAccompanyRecord, reason)
                    }
                }
            }
        }
    }

    /**
     * Not called anywhere in this class; it fires onProcessChangeToNone only when leaving another
     * state.
     */
    private fun changeProcessToNone(record: CurrentAccompanyRecord) {
        _lock.withLock {
            if (record.process != FlashDuetProcess.NONE) {
                record.process = FlashDuetProcess.NONE
                _subscribers.forEach {
                    it.onProcessChangeToNone()
                }
            }
        }
    }
    /**
     * Does nothing for a record without an accompaniment. The state change and the progress change
     * are tracked separately, so a subscriber may get either callback, both, or neither on a given
     * call.
     */
    private fun changeProcessToDownloading(record: CurrentAccompanyRecord, progress: Int, max: Int) {
        _lock.withLock {
            if (record.accompany != null) {
                val firstProcessChange = record.process != FlashDuetProcess.RESOURCE_DOWNLOADING
                if (firstProcessChange) {
                    record.process = FlashDuetProcess.RESOURCE_DOWNLOADING
                }
                // Example: with stored 10/100, a call with (10, 100) notifies nothing, while (11,
                // 100) fires only onDownloadProgressUpdated.
                val needChangeProgress = record.downloadingProgress != progress || record.downloadingMax != max
                if (needChangeProgress) {
                    record.downloadingProgress = progress
                    record.downloadingMax = max
                }
                _subscribers.forEach {
                    if (firstProcessChange) {
                        it.onProcessChangeToDownloading(record.accompany, progress, max)
                    }
                    if (needChangeProgress) {
                        it.onDownloadProgressUpdated(progress, max)
                    }
                }
            }
        }
    }
    private fun changeProcessToAnotherDownloading(record: CurrentAccompanyRecord) {
        _lock.withLock {
            if (record.accompany != null && record.process != FlashDuetProcess.WAITING_ANOTHER_DOWNLOADING) {
                record.process = FlashDuetProcess.WAITING_ANOTHER_DOWNLOADING
                _subscribers.forEach {
                    it.onProcessChangeToWaitingAnotherDownloading(record.accompany)
                }
            }
        }
    }
    /**
     * Entered at most once per record, whether the failure is local or reported by the partner;
     * the inner subscriber is told before the UI subscribers.
     */
    private fun changeProcessToDownloadFailed(record: CurrentAccompanyRecord, @FlashDuetRoomConfig.DownloadFailedReason reason: Int) {
        _lock.withLock {
            if (record.accompany != null && record.process != FlashDuetProcess.RESOURCE_DOWNLOAD_FAILED) {
                record.process = FlashDuetProcess.RESOURCE_DOWNLOAD_FAILED
                // Reads roomId and audioTaskId from the current record rather than from the record
                // parameter.
                val message = _innerModuleSubscriber
                    ?.onSelfPreparedResources(
                        _curAccompanyRecord.roomId,
                        _curAccompanyRecord.audioTaskId,
                        false,
                        reason
                    )
                if (message == null) {
                    _unReceiptMessages.remove(TAG_FLASH_DUET_PREPARED_AND_START_SING)
                } else {
                    _unReceiptMessages[TAG_FLASH_DUET_PREPARED_AND_START_SING] = message
                    _messageSender.sWithoutMultiply(2, 1000)
                }
                _subscribers.forEach {
                    it.onProcessChangeToDownloadFailed(record.accompany, reason)
                }
            }
        }
    }
    /**
     * Needs the accompaniment, the downloaded files and the parsed params. It is reached from a
     * local download success, from the partner's prepared message, or from a start-sing message
     * that arrives early enough.
     */
    private fun changeProcessToSingStarting(record: CurrentAccompanyRecord) {
        _lock.withLock {
            val accompanyWithFiles = record.accompanyWithFiles
            val accompanySingParams = record.accompanySingParams
            if (record.accompany != null &&
                    accompanyWithFiles != null &&
                    accompanySingParams != null &&
                    record.process != FlashDuetProcess.SING_STARTING) {
                record.process = FlashDuetProcess.SING_STARTING
                _subscribers.forEach {
                    it.onProcessChangeToSingStarting(record.accompany, accompanyWithFiles)
                }
                // Only the anchor decides the shared start time and sends the start-sing message;
                // the other side reaches SINGING through onReceivedFlashDuetRoomStartSingMessage.
                if (_identity == FlashDuetRoomConfig.Identity.Anchor) {
                    val accompanySkipTime: Int
                    val accompanyFinishTime: Int
                    // In Tacit mode both times are 0; in any other mode they are computed from the
                    // parsed lyric.
                    if (_playMode != FlashDuetRoomConfig.PlayMode.Tacit) {
                        accompanySkipTime = FlashDuetRoomConfig.SingConfig.calculateAccompanySkipTime(accompanySingParams.lyric)
                        accompanyFinishTime = FlashDuetRoomConfig.SingConfig.calculateAccompanyFinishTime(accompanySingParams.lyric)
                    } else {
                        accompanySkipTime = 0
                        accompanyFinishTime = 0
                    }
                    // The start time is set 3000 ms ahead of the current server time. Example: at
                    // server time T the message says T + 3000, and a receiver whose clock reads T
                    // + 200 waits 2800 ms.
                    val message = _innerModuleSubscriber
                        ?.onAllUserPreparedResources(
                            record.roomId,
                            record.audioTaskId,
                            FlashDuetRoomConfig.serverTimeMillis + 3000L,
                            accompanySkipTime,
                            accompanyFinishTime
                        )
                    if (message == null) {
                        _unReceiptMessages.remove(TAG_FLASH_DUET_START_SING)
                    } else {
                        _unReceiptMessages[TAG_FLASH_DUET_START_SING] = message
                        _messageSender.sWithoutMultiply(2, 1000)
                    }
                }
            }
        }
    }
    /**
     * Tells the UI subscribers first, then asks the inner subscriber to start the actual singing
     * with the same params, which carry the start and end times taken from the start-sing message.
     */
    private fun changeProcessToSinging(record: CurrentAccompanyRecord) {
        _lock.withLock {
            val accompanyWithFiles = record.accompanyWithFiles
            val accompanySingParams = record.accompanySingParams
            if (record.accompany != null &&
                    accompanyWithFiles != null &&
                    accompanySingParams != null &&
                    record.process != FlashDuetProcess.SINGING) {
                record.process = FlashDuetProcess.SINGING
                _subscribers.forEach {
                    it.onProcessChangeToSinging(
                        _identity,
                        record.isAnchorSingFirstPart,
                        record.accompany,
                        accompanyWithFiles,
                        accompanySingParams
                    )
                }
                _innerModuleSubscriber?.onSingShouldStart(
                    _roomId,
                    _identity,
                    record.isAnchorSingFirstPart,
                    record.audioTaskId,
                    accompanySingParams
                )
            }
        }
    }
    /**
     * Reached near the end of playback, or when the room is destroyed because a member left.
     */
    private fun changeProcessToSingFinishing(record: CurrentAccompanyRecord) {
        _lock.withLock {
            if (record.accompany != null && record.process != FlashDuetProcess.SING_FINISHING) {
                record.process = FlashDuetProcess.SING_FINISHING
                _subscribers.forEach {
                    it.onProcessChangeToSingFinishing(record.accompany)
                }
            }
        }
    }
    /**
     * Also reached straight from changeAccompany when the new task has no accompaniment, because
     * the guard then finds accompany null and does nothing.
     */
    private fun changeProcessToSingFinished(record: CurrentAccompanyRecord) {
        _lock.withLock {
            if (record.accompany != null && record.process != FlashDuetProcess.SING_FINISHED) {
                record.process = FlashDuetProcess.SING_FINISHED
                _subscribers.forEach {
                    it.onProcessChangeToSingFinished(record.accompany)
                }
            }
        }
    }
    /**
     * Entered only through onReceivedSingAccompanyError for the matching task.
     */
    private fun changeProcessToSingAccompanyError(record: CurrentAccompanyRecord) {
        _lock.withLock {
            if (record.accompany != null && record.process != FlashDuetProcess.SING_ACCOMPANY_ERROR) {
                record.process = FlashDuetProcess.SING_ACCOMPANY_ERROR
                _subscribers.forEach {
                    it.onProcessChangeToSingAccompanyError(record.accompany)
                }
            }
        }
    }

    /**
     * Reports unsubscribed once the subscriber is no longer in the queue, for example after
     * unsubscribe has removed it.
     */
    private class FlashDuetRoomProcessSubscription(observer: FlashDuetProcessModule, subscriber: FlashDuetRoomProcessSubscriber?)
        : SubscriptionImpl<FlashDuetProcessModule, FlashDuetRoomProcessSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetProcessModule, subscriber: FlashDuetRoomProcessSubscriber): Boolean {
            return !observer._subscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: FlashDuetProcessModule, subscriber: FlashDuetRoomProcessSubscriber) {
            observer._subscribers.remove(subscriber)
        }
    }
    /**
     * Only one inner subscriber is held; subscribing another makes earlier InnerSubscriptions
     * report unsubscribed, and unsubscribe clears the field whichever subscriber is set.
     */
    private class InnerSubscription(observer: FlashDuetProcessModule, subscriber: InnerModuleSubscriber?)
        : SubscriptionImpl<FlashDuetProcessModule, InnerModuleSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetProcessModule, subscriber: InnerModuleSubscriber): Boolean {
            return observer._innerModuleSubscriber != subscriber
        }

        override fun unsubscribe(observer: FlashDuetProcessModule, subscriber: InnerModuleSubscriber) {
            observer._innerModuleSubscriber = null
        }
    }

    /**
     * Replaces any existing inner subscriber without notifying it.
     */
    internal fun subscribeInnerModule(subscriber: InnerModuleSubscriber?): Subscription {
        _innerModuleSubscriber = subscriber
        return InnerSubscription(this, subscriber)
    }
    /**
     * A null subscriber is not queued, but a Subscription is still returned.
     */
    internal fun subscribe(subscriber: FlashDuetRoomProcessSubscriber?): Subscription {
        if (subscriber != null) {
            _subscribers.offer(subscriber)
        }
        return FlashDuetRoomProcessSubscription(this, subscriber)
    }

    /**
     * Must run before join: the download in changeAccompany needs the stored context, and the
     * sender needs its handler. Only the application context is kept, and only weakly; if it is
     * null or later collected, new downloads fail with reason 13.
     */
    internal fun init(context: Context?, looper: Looper?, userStatusProvider: UserStatusProvider?) {
        _contextRef = WeakReference<Context>(context?.applicationContext)
        _userStatusProvider = userStatusProvider
        _messageSender.initial(FlashDuetRoomProcessInnerHandler(this, looper))
    }

    /**
     * Unlike quit, this also releases the sender and drops the context, so join after release
     * cannot start a download.
     */
    internal fun release() {
        _lock.withLock {
            _messageSender.release(true)
            _unReceiptMessages.clear()
            _processedMessageTags.clear()
            _contextRef?.clear()
        }
    }
    /**
     * Joining always passes isAnchorSingFirstPart = true, and it only starts a round if the room's
     * audio task differs from the current one.
     */
    internal fun join(room: FlashDuetRoomEntity, identity: FlashDuetRoomConfig.Identity, playMode: FlashDuetRoomConfig.PlayMode) {
        _lock.withLock {
            _roomId = room.roomId
            _identity = identity
            _playMode = playMode
            changeAccompany(room.audioTaskId, room.beat, true)
        }
    }
    /**
     * Forgets pending receipts and processed tags but keeps the current record, room, identity and
     * subscribers.
     */
    internal fun quit() {
        _lock.withLock {
            _unReceiptMessages.clear()
            _processedMessageTags.clear()
        }
    }
    /**
     * Only changes the skip and finish times computed the next time the anchor enters
     * SING_STARTING.
     */
    internal fun updatePlayMode(playMode: FlashDuetRoomConfig.PlayMode) {
        _lock.withLock {
            if (_playMode != playMode) {
                _playMode = playMode
            }
        }
    }

    /**
     * Finds the first pending message whose tag equals the receipt's tag and stops tracking it, so
     * it is not resent; a receipt with an unknown tag is ignored.
     */
    internal fun onReceivedFlashDuetRoomReceiptMessage(message: FlashDuetRoomReceiptMessage) {
        _lock.withLock {
            var key: String? = null
            for (item in _unReceiptMessages) {
                if (item.value.getTag() == message.getTag()) {
                    key = item.key
                    break
                }
            }
            if (key != null) {
                _unReceiptMessages.remove(key)
            }
        }
    }
    /**
     * The room must match, and a tag equal to the last next-song tag processed is skipped. A new
     * tag is recorded before the accompaniment changes.
     */
    internal fun onReceivedFlashDuetRoomNextSongMessage(message: FlashDuetRoomNextSongMessage) {
        _lock.withLock {
            if (_roomId == message.roomId &&
                _processedMessageTags[TAG_FLASH_DUET_NEXT_SONG] != message.getTag()) {
                _processedMessageTags[TAG_FLASH_DUET_NEXT_SONG] = message.getTag()
                // A receipt goes back only to other senders; the module's own messages are also
                // received here but are not acknowledged.
                if (message.getSender()?.userId != _userStatusProvider?.userId()) {
                    _innerModuleSubscriber?.onSendMessageReceipt(message.roomId, message.getTag())
                }
                // changeAccompany does nothing if this audio task is already current, so a
                // repeated next-song with a new tag but the same task is harmless.
                changeAccompany(message.audioTaskId, message.beat, message.isAnchorSingFirstPart)
            }
        }
    }
    /**
     * Handles the partner's readiness for the current task; the tag is recorded and a receipt
     * returned before the flag is checked.
     */
    internal fun onReceivedFlashDuetRoomResourcePreparedMessage(message: FlashDuetRoomResourcePreparedMessage) {
        _lock.withLock {
            if (_curAccompanyRecord.isSameAudioTask(message.roomId, message.audioTaskId) &&
                _processedMessageTags[TAG_FLASH_DUET_PREPARED_AND_START_SING] != message.getTag()) {
                _processedMessageTags[TAG_FLASH_DUET_PREPARED_AND_START_SING] = message.getTag()
                if (message.getSender()?.userId != _userStatusProvider?.userId()) {
                    _innerModuleSubscriber?.onSendMessageReceipt(message.roomId, message.getTag())
                }
                // Once the partner has reported success for this task, later prepared messages are
                // dropped; the return exits the whole method, and withLock still releases the
                // lock.
                if (_curAccompanyRecord.isAnotherResourcePrepared) {
                    return
                }
                // State 0 is success; states 1 and 2 mark this side as failed with reasons 10 and
                // 11; any other state changes nothing.
                when (message.state) {
                    0 -> {
                        _curAccompanyRecord.isAnotherResourcePrepared = true
                        // If this side is still downloading, only the flag is set, and
                        // onDownloadSucceed later starts singing.
                        if (_curAccompanyRecord.process == FlashDuetProcess.WAITING_ANOTHER_DOWNLOADING) {
                            changeProcessToSingStarting(_curAccompanyRecord)
                        }
                    }
                    1 -> {
                        changeProcessToDownloadFailed(
                            _curAccompanyRecord,
                            10
                        )
                    }
                    2 -> {
                        changeProcessToDownloadFailed(
                            _curAccompanyRecord,
                            11
                        )
                    }
                }
            }
        }
    }
    /**
     * Ignored, with the tag left unrecorded, until local files and params exist, so a resent copy
     * can still be handled once the download finishes.
     */
    internal fun onReceivedFlashDuetRoomStartSingMessage(message: FlashDuetRoomStartSingMessage) {
        _lock.withLock {
            val accompany = _curAccompanyRecord.accompany
            val accompanyWithFiles = _curAccompanyRecord.accompanyWithFiles
            val accompanySingParams = _curAccompanyRecord.accompanySingParams
            if (accompany != null &&
                accompanyWithFiles != null &&
                accompanySingParams != null &&
                _curAccompanyRecord.isSameAudioTask(message.roomId, message.audioTaskId) &&
                _processedMessageTags[TAG_FLASH_DUET_START_SING] != message.getTag()) {
                _processedMessageTags[TAG_FLASH_DUET_START_SING] = message.getTag()
                if (message.getSender()?.userId != _userStatusProvider?.userId()) {
                    _innerModuleSubscriber?.onSendMessageReceipt(message.roomId, message.getTag())
                }
                // Time left until the shared start, clamped at 0. Example: singStartTime 5000 with
                // server time 5400 gives 0; with server time 2200 it gives 2800.
                val nextSingStartDelta = (message.singStartTime - FlashDuetRoomConfig.serverTimeMillis).coerceAtLeast(0)
                accompanySingParams.accompanyStartTime = message.accompanyStartTime
                accompanySingParams.accompanyEndTime = message.accompanyEndTime
                // Schedules what onReceivedDelaySingingReached later receives, carrying the
                // current record so a replaced record can be detected.
                _messageSender.sd(
                    1,
                    _curAccompanyRecord,
                    nextSingStartDelta
                )
                // With 10 ms or less to go, the SING_STARTING state is skipped and the record
                // moves to SINGING when the delayed call arrives.
                if (nextSingStartDelta > 10L) {
                    changeProcessToSingStarting(_curAccompanyRecord)
                }
            }
        }
    }
    /**
     * Only a skip from another user on the current task is passed on; the module's own skip
     * produces no callback here.
     */
    internal fun onReceivedFlashDuetRoomSkipMessage(message: FlashDuetRoomSkipMessage) {
        _lock.withLock {
            if (message.getSender()?.userId != _userStatusProvider?.userId() &&
                    _curAccompanyRecord.isSameAudioTask(message.roomId, message.audioTaskId)) {
                _subscribers.forEach {
                    it.onAnotherOneSkipped()
                }
            }
        }
    }
    /**
     * Compares by identity, so a delayed start for a record that changeAccompany has since
     * replaced is dropped.
     */
    internal fun onReceivedDelaySingingReached(record: CurrentAccompanyRecord) {
        _lock.withLock {
            if (_curAccompanyRecord == record) {
                changeProcessToSinging(_curAccompanyRecord)
            }
        }
    }

    /**
     * Forwards the actual playback window to subscribers without changing the state.
     */
    fun onReceivedSingingStarted(roomId: String?, audioTaskId: Int, accompanyStartTimeMillis: Int, accompanyEndTimeMillis: Int) {
        _lock.withLock {
            val accompany = _curAccompanyRecord.accompany
            if (accompany != null &&
                _curAccompanyRecord.isSameAudioTask(roomId, audioTaskId)) {
                _subscribers.forEach {
                    it.onSingStarted(accompany, accompanyStartTimeMillis, accompanyEndTimeMillis)
                }
            }
        }
    }
    fun onReceivedSingAccompanyError(roomId: String?, audioTaskId: Int) {
        _lock.withLock {
            if (_curAccompanyRecord.isSameAudioTask(roomId, audioTaskId)) {
                changeProcessToSingAccompanyError(_curAccompanyRecord)
            }
        }
    }
    /**
     * Passes every tick through and moves to SING_FINISHING within 2000 ms of the end. Example:
     * duration 180000 and accoTime 178500 leave 1500 ms, so it moves; a duration of 0 never
     * triggers it.
     */
    internal fun onReceivedSingingProgressChanged(roomId: String?, audioTaskId: Int, accoTime: Int, duration: Int, skipTime: Int) {
        _lock.withLock {
            if (_curAccompanyRecord.isSameAudioTask(roomId, audioTaskId)) {
                _subscribers.forEach {
                    it.onSingProgressChanged(accoTime, duration, skipTime)
                }
                if (duration > 0 &&
                        _curAccompanyRecord.process == FlashDuetProcess.SINGING &&
                        duration - accoTime <= 2000) {
                    changeProcessToSingFinishing(_curAccompanyRecord)
                }
            }
        }
    }
    /**
     * Ends the round for the matching task; a finish for an older task is ignored.
     */
    internal fun onReceivedSingingFinished(roomId: String?, audioTaskId: Int) {
        _lock.withLock {
            if (_curAccompanyRecord.isSameAudioTask(roomId, audioTaskId)) {
                changeProcessToSingFinished(_curAccompanyRecord)
            }
        }
    }
    /**
     * Only relays the singer role and turn flag to subscribers; the state is unchanged.
     */
    internal fun onReceivedSingingCharacterChanged(
        roomId: String?,
        audioTaskId: Int,
        @RoomConfig.DuetSinger character: Int,
        myTurn: Boolean) {
        _lock.withLock {
            if (_curAccompanyRecord.isSameAudioTask(roomId, audioTaskId)) {
                _subscribers.forEach {
                    it.onSingCharacterChanged(character, myTurn)
                }
            }
        }
    }
    /**
     * Resends every pending message but keeps them pending. The timer is re-armed only if
     * something was resent, so it stops once all receipts have arrived or when no inner subscriber
     * is set.
     */
    internal fun onReceivedResendUnReceiptMessages() {
        _lock.withLock {
            var hasResends = false
            _innerModuleSubscriber?.apply {
                _unReceiptMessages.values.forEach {
                    hasResends = true
                    onResendUnReceiptMessage(it)
                }
            }
            if (hasResends) {
                _messageSender.sWithoutMultiply(2, 1000)
            }
        }
    }

    /**
     * Created on first access and wraps this module.
     */
    internal val console: FlashDuetRoomProcessConsole by lazy { FlashDuetRoomProcessConsoleImpl(this) }

    /**
     * Null while the empty record is current or when the current task has no accompaniment.
     */
    internal fun provideCurrentAccompany(): FlashDuetAccompanyEntity? {
        return _curAccompanyRecord.accompany
    }

    /**
     * Acts only when the audio task id differs; the same beat under a new task id still starts a
     * fresh record and a fresh download.
     */
    private fun changeAccompany(audioTaskId: Int, accompany: FlashDuetAccompanyEntity?, isAnchorSingFirstPart: Boolean) {
        _lock.withLock {
            val oldAccompany = _curAccompanyRecord.accompany
            val needChangeAccompany = _curAccompanyRecord.audioTaskId != audioTaskId
            if (needChangeAccompany) {
                _curAccompanyRecord = CurrentAccompanyRecord(_roomId, audioTaskId, accompany, isAnchorSingFirstPart)
                _subscribers.forEach {
                    it.onAccompanyChanged(oldAccompany, accompany)
                }
                _innerModuleSubscriber?.onAudioTaskIdChanged(_roomId, audioTaskId)
                // With an accompaniment, it moves to downloading and requests the beat through the
                // shared manager, cancelling the previous beat's download only when the beat id
                // differs.
                if (accompany != null) {
                    val context = _contextRef?.get()
                    if (context != null) {
                        changeProcessToDownloading(_curAccompanyRecord, 0, 1)
                        if (oldAccompany != null && oldAccompany.beatId != accompany.beatId) {
                            FlashDuetAccompanyManager.instance().cancel(oldAccompany.beatId)
                        }
                        FlashDuetAccompanyManager.instance().download(context, accompany.beatId, _accompanyDownloadCallback)
                    } else {
                        // The context is unavailable, either because init was not called with one
                        // or because the weak reference has been cleared.
                        changeProcessToDownloadFailed(_curAccompanyRecord, 13)
                    }
                } else {
                    // 没有歌可点，直接流程处理结束
                    changeProcessToSingFinished(_curAccompanyRecord)
                }
            }
        }
    }
    /**
     * Only acts while SINGING; the inner subscriber sends the skip, and the state is left
     * unchanged here.
     */
    internal fun skip() {
        val record = _curAccompanyRecord
        if (record.process == FlashDuetProcess.SINGING) {
            _innerModuleSubscriber?.onSkip(_roomId, _identity, record.audioTaskId)
        }
    }

    /**
     * Passed through to subscribers with no state change or deduplication.
     */
    fun onReceivedFlashDuetRoomTacitModeInviteMessage(message: FlashDuetRoomInviteMessage) {
        _lock.withLock {
            _subscribers.forEach {
                it.onReceivedFlashDuetRoomTacitModeInviteMessage(message)
            }
        }
    }
    /**
     * After subscribers are told, an accepted invite makes the anchor start a new round with a new
     * audio task id and a random first-part flag.
     */
    fun onReceivedFlashDuetRoomTacitModeInviteResultMessage(message: FlashDuetRoomInviteResultMessage) {
        _lock.withLock {
            _subscribers.forEach {
                it.onReceivedFlashDuetRoomTacitModeInviteResultMessage(message)
            }
            if (_identity == FlashDuetRoomConfig.Identity.Anchor &&
                    message.isAccept()) {
                val switchNextSongMessage = _innerModuleSubscriber?.onShouldSwitchToNextSong(
                    _roomId,
                    FlashDuetRoomConfig.SingConfig.generateAudioTaskId(),
                    message.beat,
                    _random.nextInt(2))
                // Tracked like the other outgoing messages; the new record itself is created only
                // when the next-song message comes back through
                // onReceivedFlashDuetRoomNextSongMessage.
                if (switchNextSongMessage == null) {
                    _unReceiptMessages.remove(TAG_FLASH_DUET_NEXT_SONG)
                } else {
                    _unReceiptMessages[TAG_FLASH_DUET_NEXT_SONG] = switchNextSongMessage
                    _messageSender.sWithoutMultiply(2, 1000)
                }
            }
        }
    }
    /**
     * The state is changed before subscribers get the destroy message.
     */
    fun onReceivedFlashDuetRoomDestroyMessage(message: FlashDuetRoomRoomDestroyMessage) {
        _lock.withLock {
            // Only the "memberLeave" reason changes the state, and only when the current record
            // has an accompaniment.
            if (message.destroyReason == "memberLeave") {
                changeProcessToSingFinishing(_curAccompanyRecord)
            }
            _subscribers.forEach {
                it.onReceivedFlashDuetRoomDestroyMessage(message)
            }
        }
    }
}
