/*
 * Runs one flash carousel room session by owning an audio module, an IM message module and a
 * config module, and passing their events on to registered room subscribers. Construction records
 * the manager as the companion's current instance. init starts the audio and message modules on
 * the given looper. Once audio reports success, a UI task subscribes to all three modules and
 * hands the caller a console that wraps this manager. joinRoom or switchRoom load room info into
 * config, refresh audio and join the IM group, while send methods act only for the configured room
 * id. release drops a weakly held parent and tears the modules down unless other parents remain
 * and the call is not forced.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import android.content.Context
import android.os.Looper

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.v2.upload.ChatImageUploadUtils
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.module.FlashIMMessageGenerator
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.module.FlashMessageModule
import com.pelnoren.chunk.controller.activity.flashroom.hall.console.FlashCarouselRoomConsole
import com.pelnoren.chunk.controller.activity.flashroom.hall.module.FlashCarouselAudioModule
import com.pelnoren.chunk.controller.activity.flashroom.hall.module.FlashCarouselConfigModule
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouseAudioModuleSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouselRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoundEntity
import com.pelnoren.chunk.model.room.AtUserEntity

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * The application context of the given context is kept for audio init, while the audio module
 * itself is constructed with the context as passed.
 */
class FlashCarouselRoomManager(debug: Boolean, context: Context, userId: Int) {
    /**
     * Both callbacks are invoked from tasks posted through Task.postToUI, never directly from the
     * audio module's listener.
     */
    interface InitialCallback {
        fun onInitialSucceed(console: FlashCarouselRoomConsole)
        fun onInitialFailed()
    }

    companion object {
        val TAG = "FlashCarouselRoom"

        /**
         * Every constructor overwrites this with the newest manager. release clears it only when
         * the releasing manager is still the instance and no other live parent remains.
         */
        var instance: FlashCarouselRoomManager? = null

        fun currentNullableInstance(): FlashCarouselRoomManager? {
            return instance
        }

        fun isAnyRoomActExists(): Boolean {
            return instance != null
        }
    }

    /**
     * Held only inside release, around the instance check and the pruning of the parent list.
     */
    private val mLock: ReentrantLock by lazy {
        ReentrantLock()
    }
    private var mUserId = 0
    /**
     * Lets reconnect and disconnect events notify subscribers only when the state actually flips,
     * and lets a join result set it directly.
     */
    private var isIMGroupConnected = false
    /**
     * Iteration over this queue is weakly consistent, so subscribers may be added or removed
     * during the fan-out loops without a ConcurrentModificationException. The same subscriber
     * offered twice is notified twice, and one remove takes out a single occurrence.
     */
    private val mSubscribers = LinkedBlockingQueue<FlashCarouselRoomModuleSubscriber>()
    private var mAudioModuleSubscription: Subscription? = null
    private var mMessageModuleSubscription: Subscription? = null
    private var mConfigModuleSubscription: Subscription? = null
    private val mAppContext: Context
    /**
     * Weak references to the objects sharing this manager. Entries whose referent has been
     * collected are pruned lazily whenever the list is scanned.
     */
    private val mReferenceParent = LinkedBlockingQueue<WeakReference<Any>>()
    private val mConfigModule = FlashCarouselConfigModule(userId)
    private val mAudioModule = FlashCarouselAudioModule(TAG, false, context)
    private val mMessageGenerator = FlashIMMessageGenerator()
    private val mMessageModule = FlashMessageModule(TAG, RoomConfig.RoomTypeEnum.FlashCarousel)
    /**
     * Audio init reports asynchronously: a repeat init counts as success, failure triggers a
     * forced release, and onReleased is ignored. Message module init follows right away, whatever
     * the audio result.
     */
    fun init(looper: Looper, callback: InitialCallback) {
        mAudioModule.init(mAppContext, looper, mUserId, object : FlashCarouselAudioModule.InitialListener {
            override fun onInitialSucceed() {
                processInitialSucceed(callback)
            }

            override fun onInitialRepeat() {
                processInitialSucceed(callback)
            }

            override fun onInitialFailed() {
                processInitialFailed(callback)
            }

            override fun onReleased() {}
        })
        mMessageModule.init(looper)
    }

    private fun isSameRoom(roomId: String?): Boolean {
        return mConfigModule.isSameRoom(roomId)
    }

    /**
     * Relays audio stream state to every room subscriber without any room id check.
     */
    private val mAudioModuleSubscriber: FlashCarouseAudioModuleSubscriber = object : FlashCarouseAudioModuleSubscriber {
        override fun onAudioStreamReconnected() {
            for (subscriber in mSubscribers) {
                subscriber.onAudioStreamReconnected()
            }
        }

        override fun onAudioStreamDisconnected() {
            for (subscriber in mSubscribers) {
                subscriber.onAudioStreamDisconnected()
            }
        }
    }
    /**
     * Every event except onUserOffline is dropped unless its room id matches the configured room,
     * so late events from a previously joined group never reach subscribers.
     */
    private val mMessageModuleSubscriber: FlashMessageModule.InnerModuleSubscriber = object : FlashMessageModule.InnerModuleSubscriber {
        override fun onJoinRoomSucceed(roomId: String?) {
            // A successful join gives each subscriber a snapshot: the member count, then the
            // current and next rounds flagged true. Round changes that come from the config module
            // pass false instead.
            if (isSameRoom(roomId)) {
                isIMGroupConnected = true
                for (subscriber in mSubscribers) {
                    subscriber.onReceivedMemberCountChanged(mConfigModule.getMemberNum())
                    subscriber.onReceiveFlashDuetRoundChanged(true, mConfigModule.getCurrentRound(), mConfigModule.getNextRound())
                    subscriber.onJoinGroupSucceed()
                }
            }
        }

        override fun onJoinRoomFailed(roomId: String?) {
            if (isSameRoom(roomId)) {
                isIMGroupConnected = false
                for (subscriber in mSubscribers) {
                    subscriber.onJoinGroupFailed()
                }
            }
        }

        override fun onReceivedIMGroupRecycled(roomId: String?) {
            if (isSameRoom(roomId)) {
                for (subscriber in mSubscribers) {
                    subscriber.onGroupRecycled()
                }
            }
        }

        override fun onReconnected(roomId: String) {
            // Example: after a disconnect sets the flag to false, the first reconnect sets it to
            // true and notifies once, and a second reconnect is ignored.
            if (isSameRoom(roomId) && !isIMGroupConnected) {
                isIMGroupConnected = true
                for (subscriber in mSubscribers) {
                    subscriber.onGroupReconnected()
                }
            }
        }

        // Mirrors onReconnected: subscribers are notified only on a true-to-false transition.
        override fun onDisconnected(roomId: String) {
            if (isSameRoom(roomId) && isIMGroupConnected) {
                isIMGroupConnected = false
                for (subscriber in mSubscribers) {
                    subscriber.onGroupDisconnected()
                }
            }
        }

        // Going offline forces a release that ignores any other registered parents.
        override fun onUserOffline() {
            release(true, null)
        }
    }
    private val mConfigModuleSubscriber: FlashCarouselConfigModule.InnerModuleSubscriber = object : FlashCarouselConfigModule.InnerModuleSubscriber {
        override fun onReceivedCurrentRoundChanged(currentRound: FlashCarouselRoundEntity?, nextRound: FlashCarouselRoundEntity?) {
            for (subscriber in mSubscribers) {
                subscriber.onReceiveFlashDuetRoundChanged(false, currentRound, nextRound)
            }
        }

        override fun onReceivedApplyChanged(applyCount: Int) {
            for (subscriber in mSubscribers) {
                subscriber.onReceivedApplyChanged(applyCount)
            }
        }
    }

    /**
     * The module subscriptions are made inside the posted task, so module events reach room
     * subscribers only after this task has run.
     */
    private fun processInitialSucceed(callback: InitialCallback) {
        Task(-1, { _, _, _ ->
            mAudioModuleSubscription = mAudioModule.subscribeAudioStatus(mAudioModuleSubscriber)
            mMessageModuleSubscription = mMessageModule.subscribeInnerModule(mMessageModuleSubscriber)
            mConfigModuleSubscription = mConfigModule.subscribeRoomChanged(mConfigModuleSubscriber)
            callback.onInitialSucceed(FlashCarouselRoomConsoleImpl(this@FlashCarouselRoomManager))
        }).postToUI()
    }

    /**
     * The forced release runs before the failure callback, so the instance is already cleared (if
     * it was this manager) when the caller hears of the failure.
     */
    private fun processInitialFailed(callback: InitialCallback) {
        Task(-1, { _, _, _ ->
            release(true, null)
            callback.onInitialFailed()
        }).postToUI()
    }

    fun getConfigModule(): FlashCarouselConfigModule {
        return mConfigModule
    }

    fun getMessageModule(): FlashMessageModule {
        return mMessageModule
    }

    fun getAudionModule(): FlashCarouselAudioModule {
        return mAudioModule
    }

    fun getMessageGenerator(): FlashIMMessageGenerator {
        return mMessageGenerator
    }

    /**
     * A null subscriber is not queued, but a Subscription object is still returned.
     */
    fun subscribeRoom(subscriber: FlashCarouselRoomModuleSubscriber?): Subscription? {
        if (subscriber != null) {
            mSubscribers.offer(subscriber)
        }
        return RoomSubscriptionImpl(this, subscriber)
    }

    /**
     * Returns false for a null room or when the config module rejects the entity. Otherwise it
     * refreshes audio with the lobby id and pull address, then joins the IM group with a quit
     * message generated beforehand. lobbyId.toString() yields the text "null" when the entity has
     * no lobby id.
     */
    fun joinRoom(room: FlashCarouselRoomEntity?): Boolean {
        if (room == null) return false
        if (!mConfigModule.setInfo(room)) {
            return false
        }
        val quitMessage = mMessageGenerator.generateRoomQuitMessage()
        val formerLobbyId = mConfigModule.getLobbyId()
        val lobbyId = room.lobbyId
        val hasLobby = lobbyId != null && lobbyId.length > 0
        val isSameLobby = hasLobby && formerLobbyId == lobbyId
        mAudioModule.refresh(room.lobbyId, room.pullAddr)
        if (isSameLobby) {
            mMessageModule.join(lobbyId.toString(), room.imGroupId, false, quitMessage)
        } else {
            mMessageModule.join(lobbyId.toString(), room.imGroupId, false, quitMessage)
        }
        return true
    }

    /**
     * Performs the same steps as joinRoom and returns the same result for the same input.
     */
    fun switchRoom(room: FlashCarouselRoomEntity?): Boolean {
        if (room == null) return false
        if (!mConfigModule.setInfo(room)) {
            return false
        }
        val quitMessage = mMessageGenerator.generateRoomQuitMessage()
        val formerLobbyId = mConfigModule.getLobbyId()
        val lobbyId = room.lobbyId
        val hasLobby = lobbyId != null && lobbyId.length > 0
        val isSameLobby = hasLobby && formerLobbyId == lobbyId
        mAudioModule.refresh(room.lobbyId, room.pullAddr)
        if (isSameLobby) {
            mMessageModule.join(lobbyId.toString(), room.imGroupId, false, quitMessage)
        } else {
            mMessageModule.join(lobbyId.toString(), room.imGroupId, false, quitMessage)
        }
        return true
    }

    /**
     * Sends through the transfer-self path with no room id check, unlike the typed send methods
     * below.
     */
    fun sendGroupMessage(message: AbsRoomMessage) {
        mMessageModule.sendWithTransferSelf(message)
    }

    /**
     * Builds the image message with an unknown role and the FlashCarousel room type, but only when
     * roomId matches the configured room. An upload failure is reported through the listener.
     */
    fun sendImageChatMessage(roomId: String?, imagePath: String?, imageWidth: Int, imageHeight: Int, serverTimeMillis: Long) {
        if (mConfigModule.isSameRoom(roomId)) {
            val message = mMessageGenerator.generateChatImageMessage(roomId, 0, serverTimeMillis,
                    RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue, null, imagePath
                    , "", imageWidth, imageHeight, RoomConfig.RoomTypeEnum.FlashCarousel.type)
            mMessageModule.sendImageChatMessage(message, object : ChatImageUploadUtils.IUploadFailedListener {
                override fun onUploadFailed(errno: Int, reason: String?) {
                    // 130031：会员等级不足
                    if (errno == 130031) {
                        // Only this errno reaches subscribers, carrying the server's reason text,
                        // and any other upload failure produces no subscriber event.
                        for (item in mSubscribers) {
                            item.onReceivedVipLevelNot(reason)
                        }
                    }
                }
            })
        }
    }

    /**
     * Each send takes a fresh user entity and extra-info entity from BaseUserConfig, so profile
     * changes apply to the next message.
     */
    fun sendGroupChatMessage(roomId: String?, message: CharSequence?, at: List<AtUserEntity>?, serverTimeMillis: Long) {
        if (mConfigModule.isSameRoom(roomId)) {
            val user = BaseUserConfig.ins().newUserEntity()
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateGroupChatMessage(roomId, 0
                    , message, at, serverTimeMillis, user, RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue, BaseUserConfig.ins()
                    .buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.FlashDuet).build(), RoomConfig.RoomTypeEnum.FlashCarousel.type, true))
        }
    }

    /**
     * Null or empty content returns before the room check. The message goes through
     * sendWithoutGroupMessage rather than the transfer-self path the chat sends use.
     */
    fun sendLocalSystemMessage(roomId: String?, content: CharSequence?, at: List<AtUserEntity>?, serverTimeMillis: Long) {
        if (content == null || content.length == 0) return
        if (mConfigModule.isSameRoom(roomId)) {
            mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateSystemGroupChatMessage(roomId,
                    1, content, at, serverTimeMillis, RoomConfig.RoomTypeEnum.FlashCarousel.type), false)
        }
    }

    /**
     * Follows the same room check and user snapshot as sendGroupChatMessage, with the sticker
     * category and texture in place of text.
     */
    fun sendStickerChatMessage(roomId: String?, categoryId: Int, sticker: TextureInfo?, serverTimeMillis: Long) {
        if (mConfigModule.isSameRoom(roomId)) {
            val user = BaseUserConfig.ins().newUserEntity()
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateStickerChatMessage(roomId, 0
                    , categoryId, sticker, serverTimeMillis, user, RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue, BaseUserConfig.ins()
                    .buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.FlashDuet).build(), RoomConfig.RoomTypeEnum.FlashCarousel.type, true))
        }
    }

    /**
     * Parents are matched by identity, so adding the same object twice keeps one entry.
     */
    fun addReferenceParent(parent: Any?) {
        if (parent == null) return
        if (!hasReferenceParent(parent)) {
            mReferenceParent.offer(WeakReference(parent))
        }
    }

    /**
     * Removes every entry for parent along with cleared entries, and returns true if any other
     * live parent remains. Example: with parents A and B, removing A leaves B, so the result is
     * true. A null parent skips the scan and returns false.
     */
    private fun removeReferenceParent(parent: Any?): Boolean {
        var hasParent = false
        if (parent != null) {
            var iterator = mReferenceParent.iterator()
            while (iterator.hasNext()) {
                var referent = iterator.next().get()
                if (referent == null)
                    iterator.remove()
                else if (referent === parent) {
                    iterator.remove()
                } else {
                    hasParent = true
                }
            }
        }
        return hasParent
    }

    /**
     * Returns at the first identity match, so cleared entries after that match are left for a
     * later scan.
     */
    private fun hasReferenceParent(parent: Any?): Boolean {
        if (parent != null) {
            var iterator = mReferenceParent.iterator()
            while (iterator.hasNext()) {
                var reference = iterator.next()
                var referent = reference.get()
                if (referent == null) {
                    iterator.remove()
                } else
                    if (referent === parent) {
                        return true
                    }
            }
        }
        return false
    }

    /**
     * Only status is forwarded, and the config module applies the round information.
     */
    fun syncStatus(status: FlashCarouselRoomEntity?, isInitial: Boolean, isDisconnected: Boolean, isJoinGroupSucceed: Boolean) {
        getConfigModule().updateRoomRoundInfo(status)
    }

    /**
     * When this manager is not the current instance, the parent list is left untouched,
     * hasOtherParent stays false and teardown always runs. With force true, teardown runs even
     * though other parents keep the instance set. Example: a call with key null on the current
     * instance returns false from removeReferenceParent, so the instance is cleared.
     */
    fun release(force: Boolean, key: Any?) {
        var hasOtherParent = false
        mLock.lock()
        try {
            if (instance === this) {
                if (removeReferenceParent(key)) {
                    hasOtherParent = true
                } else {
                    instance = null
                }
            }
        } finally {
            mLock.unlock()
        }
        // 仍有其他引用方且非强制释放时，不释放资源
        if (hasOtherParent && !force) {
            return
        }
        // Unsubscribing comes first so no module event reaches subscribers while the modules are
        // released. An exception from any step ends the teardown at that step without propagating.
        try {
            if (mAudioModuleSubscription != null) {
                mAudioModuleSubscription!!.unsubscribe()
            }
            mAudioModuleSubscription = null
            if (mMessageModuleSubscription != null) {
                mMessageModuleSubscription!!.unsubscribe()
            }
            mMessageModuleSubscription = null
            if (mConfigModuleSubscription != null) {
                mConfigModuleSubscription!!.unsubscribe()
            }
            mConfigModuleSubscription = null
            mMessageModule.release(null)
            mAudioModule.leaveRoom()
            mAudioModule.release()
            mConfigModule.reset()
        } catch (e: Exception) {
        }
    }

    /**
     * Subscription state is tracked by membership in mSubscribers, so unsubscribing removes one
     * occurrence and the subscription counts as unsubscribed once none remains.
     */
    private inner class RoomSubscriptionImpl(module: FlashCarouselRoomManager, subscriber: FlashCarouselRoomModuleSubscriber?) : SubscriptionImpl<FlashCarouselRoomManager, FlashCarouselRoomModuleSubscriber>(module, subscriber) {
        protected override fun isUnsubscribed(observer: FlashCarouselRoomManager, subscriber: FlashCarouselRoomModuleSubscriber): Boolean {
            return !observer.mSubscribers.contains(subscriber)
        }

        protected override fun unsubscribe(observer: FlashCarouselRoomManager, subscriber: FlashCarouselRoomModuleSubscriber) {
            observer.mSubscribers.remove(subscriber)
        }
    }

    /**
     * Runs after all property initializers above, so the modules already exist. Any previous
     * instance is replaced without being released.
     */
    init {
        mUserId = userId
        mAppContext = context.applicationContext
        instance = this
    }
}
