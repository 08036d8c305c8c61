/*
 * Tracks whether the room has a game box and tells subscribers when its panel opens, changes or
 * closes. Open, change and close messages first notify every queued subscriber, then update
 * hasGameBox and gameBoxEntity. onReceivedGameBoxState reconciles a reported state with
 * currentGameBoxOpen and, when they differ or a new room is seen, raises a synthetic open or close
 * by passing null messages. Subscriptions count as active while their subscriber is in the queue.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelChangeMessage
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelCloseMessage
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelOpenMessage
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

import java.util.concurrent.LinkedBlockingQueue

class GameBoxModule {

    /**
     * LinkedBlockingQueue iterators are weakly consistent, so subscribers can be added or removed
     * during notification without a ConcurrentModificationException; the queue rejects null
     * elements.
     */
    private val mGameBoxSubscriberQueue = LinkedBlockingQueue<GameBoxRoomModuleSubscriber>()
    var hasGameBox: Boolean = false
        private set
    private var saveRoomId: String? = null
    /**
     * Whether subscribers were last told the panel is open; set by onReceivedGameBoxState and
     * cleared by a close message.
     */
    private var currentGameBoxOpen = false

    var gameBoxEntity: VoiceChatRoomGameBoxEntity? = null
        private set

    fun subscribe(subscriber: GameBoxRoomModuleSubscriber?): Subscription {
        // A null subscriber is not queued but still gets a subscription object.
        if (subscriber != null) mGameBoxSubscriberQueue.offer(subscriber)
        return GameBoxSubscriptionImpl(this, subscriber)
    }

    fun onReceivedPanelCloseMessage(msg: VoiceChatRoomGameBoxPanelCloseMessage?) {
        val iterator = mGameBoxSubscriberQueue.iterator()
        while (iterator.hasNext()) {
            val subscriber = iterator.next()
            if (subscriber == null) {
                iterator.remove()
                continue
            }
            subscriber.onGameBoxPanelClose(msg?.notice)
        }
        hasGameBox = false
        gameBoxEntity = null
        currentGameBoxOpen = false
    }

    fun onReceivedPanelOpenMessage(msg: VoiceChatRoomGameBoxPanelOpenMessage?) {
        val iterator = mGameBoxSubscriberQueue.iterator()
        while (iterator.hasNext()) {
            val subscriber = iterator.next()
            if (subscriber == null) {
                iterator.remove()
                continue
            }
            // With a null message, as in the synthetic open, the notice is null and userId falls
            // back to 0.
            subscriber.onGameBoxPanelOpen(msg?.notice, msg?.userId ?: 0)
        }
        hasGameBox = true
        // Cleared here; onReceivedGameBoxState restores it right after its synthetic open.
        gameBoxEntity = null
    }

    fun onReceivedPanelChangeMessage(msg: VoiceChatRoomGameBoxPanelChangeMessage?) {
        val iterator = mGameBoxSubscriberQueue.iterator()
        while (iterator.hasNext()) {
            val subscriber = iterator.next()
            if (subscriber == null) {
                iterator.remove()
                continue
            }
            subscriber.onGameBoxPanelChange(msg?.gameBox, msg?.changeTag, msg?.notice)
        }
        hasGameBox = true
        if (msg?.gameBox != null) {
            // Only a change that carries a gameBox replaces the entity; otherwise the previous
            // entity stays.
            gameBoxEntity = VoiceChatRoomGameBoxEntity(LangManager.instance().findValidText(msg.gameBox.classify), 1)
        }
    }

    fun onReceivedGameBoxState(data: VoiceChatRoomGameBoxEntity?, roomId: String) {
        var isFirstInRoom = false;
        // The first state seen for a roomId forces a notification even when currentGameBoxOpen
        // already matches, e.g. entering a new room without a box still sends a close.
        if (saveRoomId != roomId) {
            isFirstInRoom = true;
            saveRoomId = roomId
        }
        hasGameBox = data?.hasGameBox() == true
        gameBoxEntity = data
        if (data?.hasGameBox() == true) {
            if (isFirstInRoom || !currentGameBoxOpen) {
                onReceivedPanelOpenMessage(null);
                // Reassigned because onReceivedPanelOpenMessage just set gameBoxEntity to null.
                gameBoxEntity = data
                currentGameBoxOpen = true
            }
        } else {
            if (isFirstInRoom || currentGameBoxOpen) {
                // The close call also clears gameBoxEntity, which held the box-less data.
                onReceivedPanelCloseMessage(null);
                currentGameBoxOpen = false
            }
        }
    }

    /**
     * Unlike a close message, this notifies nobody and leaves currentGameBoxOpen as is, so a later
     * state with a box sends no open if the flag is still true.
     */
    fun onReceivedGameBoxClose() {
        hasGameBox = false
        gameBoxEntity = null
    }

    fun release() {
        // Drops all subscribers but keeps hasGameBox, gameBoxEntity and the room and open flags.
        mGameBoxSubscriberQueue.clear()
    }

    interface GameBoxRoomModuleSubscriber {

        fun onGameBoxPanelOpen(notice: MultiLanguageString?, userId: Int)

        fun onGameBoxPanelChange(gameBox: VoiceChatRoomGameBoxPanelEntity?, changeTag: Array<String>?, notice: MultiLanguageString?)

        fun onGameBoxPanelClose(notice: MultiLanguageString?)

    }

    private class GameBoxSubscriptionImpl(observer: GameBoxModule, subscriber: GameBoxRoomModuleSubscriber?) : SubscriptionImpl<GameBoxModule, GameBoxRoomModuleSubscriber>(observer, subscriber) {

        override fun isUnsubscribed(observer: GameBoxModule, subscriber: GameBoxRoomModuleSubscriber): Boolean {
            // Also true after release, since release clears the queue.
            return !observer.mGameBoxSubscriberQueue.contains(subscriber)
        }

        override fun unsubscribe(observer: GameBoxModule, subscriber: GameBoxRoomModuleSubscriber) {
            observer.mGameBoxSubscriberQueue.remove(subscriber)
        }
    }
}
