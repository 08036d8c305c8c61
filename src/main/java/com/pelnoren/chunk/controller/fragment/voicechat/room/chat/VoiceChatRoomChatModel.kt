/*
 * Gathers voice chat room events from the room console and hands them on the main thread to at
 * most one message subscriber and one room subscriber. init attaches two inner subscribers to the
 * console's message and room modules. They turn each event into a message code with an optional
 * payload and pass it to _messageSender, which init wires to InnerHandler. Group chat messages are
 * batched under a lock and flushed by a frequency controller, while enter-room messages wait in a
 * bounded queue that the UI drains. Call init before subscribing and release when done.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.chat

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMessageModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.controller.fragment.voicechat.room.chat.VoiceChatRoomChatContract.IModel.MessageSubscriber
import com.pelnoren.chunk.controller.fragment.voicechat.room.chat.VoiceChatRoomChatContract.IModel.RoomSubscriber
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 语聊房Chat Model
 */
class VoiceChatRoomChatModel : VoiceChatRoomChatContract.IModel {
    /** 房间Console */
    private var _console: VoiceChatRoomConsole? = null
    /** 房间内消息订阅器 */
    private var _messageSubscriber: MessageSubscriber? = null
    /** 房间订阅器 */
    private var _roomSubscriber: RoomSubscriber? = null
    /** Message sender */
    private val _messageSender: MessageSender by lazy { MessageSender() }
    /** 其余订阅 */
    private val _innerSubscriptions: LinkedBlockingQueue<Subscription> by lazy { LinkedBlockingQueue() }
    /* ------------------内部成员变量------------------ */
    /** 内部房间内消息订阅器 */
    private val _innerMessageModuleSubscriber: VoiceChatRoomMessageModuleSubscriber by lazy {
        // Broadcast and emote messages go out one at a time, group chat messages are batched, and
        // enter/leave events keep the enter-room cache current.
        object : VoiceChatRoomMessageModuleSubscriber {
            override fun onGroupChatMessage(message: AbsRoomChatMessage<*>?, isBroadcastMessage: Boolean) {
                if (message == null) {
                    return
                }
                // Broadcasts skip the batch so each one reaches onBroadcastMessage separately.
                if (isBroadcastMessage) {  // 广播

                    _messageSender.s(InnerHandler.MSG_BROADCAST_MESSAGE, message)
                } else {  // 群聊
                    // The flush in _groupMessageFrequencyControl swaps the list out under this
                    // same lock, so adding without it could race with that swap.
                    _cachedMessagesLock.withLock {
                        var messages = _cachedMessages
                        // The list is null after every flush or new-room reset, so it is created
                        // again on the first message that follows.
                        if (messages == null) {
                            messages = LinkedList()
                            _cachedMessages = messages
                        }
                        messages.add(message)
                        // Asks the controller to schedule a flush; its run() later delivers all
                        // messages gathered so far as one list.
                        _groupMessageFrequencyControl.process()
                    }
                }
            }

            /**
             * A null emote is dropped; otherwise it is queued for onEmoteMessage on the main
             * thread.
             */
            override fun onReceiveEmoteMessage(message: VoiceRoomChatEmoteMessage?) {
                if (message == null) {
                    return
                }
                _messageSender.s(InnerHandler.MSG_EMOTE_MESSAGE, message)
            }

            override fun onReceivedRoomEnter(message: RoomEnterMessage?) {
                if (message == null) {
                    return
                }
                // Keeps the cache at no more than 50 entries by dropping the oldest: with 50
                // queued, the head is polled before the 51st is offered.
                if (_cachedEnterRoomMessages.size >= MAX_ENTER_ROOM_MESSAGES_SIZE) {
                    _cachedEnterRoomMessages.poll()
                }

                _cachedEnterRoomMessages.offer(message)
                // Only a signal with no payload is sent; the subscriber pulls the actual messages
                // through provideNextCachedEnterRoomMessage.
                _messageSender.s(InnerHandler.MSG_USER_ENTER_ROOM)
            }

            /**
             * Removes every cached enter message from the leaving user, and any with a null
             * sender, so an entry for someone who already left is never shown.
             */
            override fun onReceivedRoomOut(userId: Int) {
                val iterator = _cachedEnterRoomMessages.iterator()
                while (iterator.hasNext()) {
                    val sender = iterator.next().sender
                    if (sender == null || sender.userId == userId) {
                        iterator.remove()
                    }
                }
            }

            /**
             * These callbacks are left empty, so those events are not forwarded by this model.
             */
            override fun onBeFollowed(user: BaseUserEntity?, message: String?) {
            }

            override fun onGuessSongStyleChanged(blue: GuessSongStyleEntity?, red: GuessSongStyleEntity?) {
            }

            override fun onReceiveCancelSeatApply(seatApplyNum: Int, canceledUserId: Int) {
            }

            override fun onReceiveCharmReward(user: BaseUserEntity?, rewards: List<LevelAndCharmRewardEntity>?, animationId: Int, charmNum: Long, noticeText: MultiLanguageString?) {
            }
        }
    }
    /** 内部房间监听器 */
    private val _innerRoomModuleSubscriber: VoiceChatRoomModuleSubscriber by lazy {
        // Built on the adapter so that only the three room events used here need overriding.
        object : VoiceChatRoomModuleSubscriberAdapter() {
            /**
             * A new room drops the pending group batch and the enter-room cache first, so messages
             * from the previous room are never delivered after the room subscriber is told.
             */
            override fun onInitialedNewRoom() {
                _cachedMessagesLock.withLock {
                    _cachedMessages?.clear()
                    _cachedMessages = null
                }
                _cachedEnterRoomMessages.clear()
                _messageSender.s(InnerHandler.MSG_INITIALED_NEW_ROOM)
            }

            override fun onReceivedRoomPlayModeChanged(prePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, resource: VoiceChatRoomGameResourceConfigEntity?) {
                // The payload order console, play mode, seat mode, resource must match the indexes
                // that InnerHandler reads; prePlayMode is not forwarded.
                _messageSender.s(InnerHandler.MSG_PLAY_MODE_OR_SEAT_MODE_CHANGED, arrayOf<Any?>(_console, playMode, seatMode, resource))
            }

            override fun onReceivedRoomSeatModeChanged(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, resource: VoiceChatRoomGameResourceConfigEntity?) {
                // Seat-mode changes share the play-mode message code and payload layout, so the
                // subscriber handles both through one callback.
                _messageSender.s(InnerHandler.MSG_PLAY_MODE_OR_SEAT_MODE_CHANGED, arrayOf<Any?>(_console, playMode, seatMode, resource))
            }
        }
    }

    /* ------------------成员变量------------------ */
    /** 缓存入房消息的最大数量 */
    private val MAX_ENTER_ROOM_MESSAGES_SIZE = 50
    /** 缓存消息 */
    internal var _cachedMessages: MutableList<AbsRoomChatMessage<*>>? = null
    /** 缓存消息的锁 */
    private val _cachedMessagesLock: ReentrantLock by lazy { ReentrantLock() }
    /** 缓存入房消息 */
    private val _cachedEnterRoomMessages: LinkedBlockingQueue<RoomEnterMessage> by lazy { LinkedBlockingQueue<RoomEnterMessage>() }
    /** 群消息接收频率控制器 */
    private val _groupMessageFrequencyControl: FrequencyControlTools by lazy {
        // run() executes on the main looper. It takes the whole batch and resets the field inside
        // the lock, then calls the subscriber outside it.
        object : FrequencyControlTools(500, Looper.getMainLooper()) {
            override fun run() {
                // With no message subscriber the batch is left in place and keeps growing until a
                // later flush or a new-room reset.
                val messageSubscriber = _messageSubscriber ?: return
                var messages = _cachedMessagesLock.withLock {
                    val result = _cachedMessages
                    _cachedMessages = null
                    result
                }
                // An empty or missing batch triggers no callback.
                if (messages != null && !messages.isEmpty()) {
                    messageSubscriber.onGroupChatMessage(messages)
                }
            }
        }
    }

    /* ---------------------------------VoiceChatRoomChatContract.IModel--------------------------------- */
    override fun init() {
        // The handler is set up before subscribing, because console events may arrive as soon as
        // the inner subscribers are registered.
        _messageSender.initial(InnerHandler(this))
        // With no current manager or console, init stops here: _console stays null and no events
        // will arrive.
        val manager = VoiceChatRoomManager.currentNullableInstance() ?: return
        val console = manager.provideConsole() ?: return
        _console = console

        // Subscriptions are collected so that release can undo them.
        _innerSubscriptions.offer(console.message().subscribe(_innerMessageModuleSubscriber))
        _innerSubscriptions.offer(console.room().subscribe(_innerRoomModuleSubscriber))
    }

    override fun release() {
        // The sender is released first, so nothing is handed to the handler while the console
        // subscriptions are being removed.
        _messageSender.release()
        // Each subscription is unsubscribed and then taken out of the queue, which leaves the
        // queue empty for a later init.
        val iterator = _innerSubscriptions.iterator()
        while (iterator.hasNext()) {
            iterator.next().unsubscribe()
            iterator.remove()
        }
        _cachedEnterRoomMessages.clear()
        _console = null
    }

    /**
     * There is one slot, so a new subscriber replaces the previous one, and the earlier
     * subscription then reports itself unsubscribed.
     */
    override fun subscribeMessage(subscriber: MessageSubscriber): Subscription {
        _messageSubscriber = subscriber
        return MessageSubscription(this@VoiceChatRoomChatModel, subscriber)
    }

    override fun subscribeRoom(subscriber: RoomSubscriber): Subscription {
        _roomSubscriber = subscriber

        // The block runs through the sender with delay 0. It sends the current play and seat mode
        // with the first flag true and no resource, and only if this subscriber is still the
        // current one and a console exists.
        _messageSender.p({
            val subscriberNow = _roomSubscriber
            if (subscriberNow == subscriber) {
                val console = _console
                if (console != null) {
                    subscriber.onPlayModeOrSeatModeChanged(true, console, console.room().provideRoomPlayMode(), console.room().provideRoomSeatMode(), null)
                }
            }
        }, 0)
        return RoomSubscription(this, subscriber)
    }

    /**
     * 提供下一个缓存的入房消息
     */
    override fun provideNextCachedEnterRoomMessage(): RoomEnterMessage? {
        // Each cached message is returned once, oldest first; null means the cache is empty.
        return _cachedEnterRoomMessages.poll()
    }

    /* ---------------------------------InnerHandler--------------------------------- */
    private class InnerHandler(model: VoiceChatRoomChatModel) : Handler(Looper.getMainLooper()) {
        companion object {
            /** 广播消息 */
            const val MSG_BROADCAST_MESSAGE = 1
            /** 表情礼物消息 */
            const val MSG_EMOTE_MESSAGE = 2
            /** 通知UI有新的用户进场 */
            const val MSG_USER_ENTER_ROOM = 3
            /** 通知房间已经初始化 */
            const val MSG_INITIALED_NEW_ROOM = 4
            /** 通知模式已经改变 */
            const val MSG_PLAY_MODE_OR_SEAT_MODE_CHANGED = 5
        }

        /**
         * Held weakly so queued messages do not keep a released model alive; messages that arrive
         * after it is collected are ignored.
         */
        private val _modelRef: WeakReference<VoiceChatRoomChatModel> = WeakReference(model)

        override fun handleMessage(msg: Message) {
            val model = _modelRef.get() ?: return

            when (msg.what) {
                MSG_BROADCAST_MESSAGE -> {
                    (msg.obj as? AbsRoomChatMessage<*>)?.let { message ->
                        model._messageSubscriber?.onBroadcastMessage(message)
                    }
                }
                MSG_EMOTE_MESSAGE -> {
                    (msg.obj as? VoiceRoomChatEmoteMessage)?.let { message ->
                        model._messageSubscriber?.onEmoteMessage(message)
                    }
                }
                MSG_USER_ENTER_ROOM -> {
                    model._messageSubscriber?.onNewUserEnterRoom()
                }
                MSG_INITIALED_NEW_ROOM -> {
                    model._roomSubscriber?.onInitialedNewRoom()
                }
                MSG_PLAY_MODE_OR_SEAT_MODE_CHANGED -> {
                    val obj = msg.obj
                    // Unpacks the array in the order it was packed in the room subscriber above.
                    if (obj is Array<*>?) {
                        val array = obj as Array<*>
                        val console = array.getOrNull(0) as? VoiceChatRoomConsole
                        val roomPlayMode = array.getOrNull(1) as? VoiceChatRoomConfig.VoiceRoomPlayModeEnum
                        val seatModeEnum = array.getOrNull(2) as? VoiceChatRoomConfig.VoiceChatRoomSeatMode
                        val roomGameResourceConfig = array.getOrNull(3) as? VoiceChatRoomGameResourceConfigEntity

                        // Console, play mode and seat mode are required, and the event is dropped
                        // if any is missing. The resource may be null.
                        if (console == null || roomPlayMode == null || seatModeEnum == null) {
                            return
                        }

                        // The first argument is false here, unlike the initial state sent from
                        // subscribeRoom, which passes true.
                        model._roomSubscriber?.onPlayModeOrSeatModeChanged(false, console, roomPlayMode, seatModeEnum, roomGameResourceConfig)
                    }
                }
            }
        }
    }

    /* ---------------------------------Subscription--------------------------------- */
    private inner class MessageSubscription(o: VoiceChatRoomChatModel, s: VoiceChatRoomChatContract.IModel.MessageSubscriber) : SubscriptionImpl<VoiceChatRoomChatModel, VoiceChatRoomChatContract.IModel.MessageSubscriber>(o, s) {
        /**
         * Reports unsubscribed once the slot holds a different subscriber or null; unsubscribe
         * empties the slot.
         */
        override fun isUnsubscribed(observer: VoiceChatRoomChatModel, subscriber: VoiceChatRoomChatContract.IModel.MessageSubscriber): Boolean {
            return observer._messageSubscriber != subscriber
        }

        override fun unsubscribe(observer: VoiceChatRoomChatModel, subscriber: VoiceChatRoomChatContract.IModel.MessageSubscriber) {
            observer._messageSubscriber = null
        }
    }

    /**
     * Works like MessageSubscription, but for the room subscriber slot.
     */
    private inner class RoomSubscription(o: VoiceChatRoomChatModel, s: VoiceChatRoomChatContract.IModel.RoomSubscriber) : SubscriptionImpl<VoiceChatRoomChatModel, VoiceChatRoomChatContract.IModel.RoomSubscriber>(o, s) {
        override fun isUnsubscribed(observer: VoiceChatRoomChatModel, subscriber: VoiceChatRoomChatContract.IModel.RoomSubscriber): Boolean {
            return observer._roomSubscriber != subscriber
        }

        override fun unsubscribe(observer: VoiceChatRoomChatModel, subscriber: VoiceChatRoomChatContract.IModel.RoomSubscriber) {
            observer._roomSubscriber = null
        }
    }
}
