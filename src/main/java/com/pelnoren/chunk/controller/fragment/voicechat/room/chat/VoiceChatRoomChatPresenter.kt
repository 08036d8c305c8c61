/*
 * Connects the chat model to the view. On view creation it initialises the model and queues the
 * message subscription for release. It holds the room subscription separately so that it can be
 * swapped when a new room is built. Group, broadcast, emote and user-enter messages go straight to
 * the view, and a group batch is flagged when any message was sent by the logged-in user. A play
 * or seat mode change reaches the view at once on subscribe. Otherwise it waits until the game
 * resources are prepared and the mode still matches the room. Destruction unsubscribes everything,
 * drops the pending resource callback and releases the model.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.chat

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallback
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter
import java.util.concurrent.LinkedBlockingQueue

class VoiceChatRoomChatPresenter : VoiceChatRoomChatContract.IPresenter() {
    /**
     * 消息订阅释放队列
     */
    private val _destroyUnsubscribeSubscriptions by lazy {
        // Drained and unsubscribed in onIViewDestroyed. Only the message subscription is offered
        // into it.
        LinkedBlockingQueue<Subscription>()
    }
    /**
     * 房间相关的订阅
     */
    private var _roomSubscription: Subscription? = null
    /**
     * 房间资源加载回调
     */
    private var _gameResourceCheckCallback: VoiceChatRoomGameResourceCheckCallback? = null
    /**
     * 消息订阅
     */
    private val _messageSubscriber : VoiceChatRoomChatContract.IModel.MessageSubscriber by lazy {
        object : VoiceChatRoomChatContract.IModel.MessageSubscriber {

            override fun onGroupChatMessage(message: List<AbsRoomChatMessage<*>>) {
                // Stops at the first message whose sender is logged in. An empty list or only null
                // senders leave this false.
                var selfSent = false
                for (item in message) {
                    val sender = item.sender
                    if (sender != null && BaseUserConfig.ins().isLogin(sender.userId)) {
                        selfSent = true
                        break
                    }
                }
                mView.onReceivedGroupChatMessagesAppended(selfSent, message)
            }

            override fun onBroadcastMessage(message: AbsRoomChatMessage<*>) {
                mView.onReceivedBroadcastMessageAppended(message)
            }

            override fun onEmoteMessage(message: VoiceRoomChatEmoteMessage) {
                mView.onReceivedEmoteMessageAppended(message)
            }

            override fun onNewUserEnterRoom() {
                mView.onReceivedNewUserEnterRoom()
            }

        }
    }
    /**
     * 房间状态或当前用户状态
     */
    private val _roomSubscriber: VoiceChatRoomChatContract.IModel.RoomSubscriber by lazy {
        object : VoiceChatRoomChatContract.IModel.RoomSubscriber {

            override fun onInitialedNewRoom() {
                // The old room subscription is dropped before the view resets, and then a new one
                // is taken. Only one room subscription is held at any time.
                _roomSubscription?.unsubscribe()
                mView.onReceivedInitialedNewRoom()
                _roomSubscription = mModel.subscribeRoom(_roomSubscriber)
            }

            override fun onPlayModeOrSeatModeChanged(callFromSubscribe: Boolean, console: VoiceChatRoomConsole, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, resource: VoiceChatRoomGameResourceConfigEntity?) {
                // 取消旧回调
                VoiceChatRoomGameResourceManager.removeGameResourceCheckCallback(_gameResourceCheckCallback)
                if (playMode == null) {
                    return
                }
                // With no host activity there is nothing to check against, so the change is
                // dropped.
                val activity : FragmentActivity = mView.provideFragmentAct() ?: return
                // On subscribe, the current mode goes to the view without waiting for resources.
                if (callFromSubscribe) {
                    mView.onReceivedPlayModeOrSeatModeChanged(console, playMode, seatMode)
                } else {
                    val callback: VoiceChatRoomGameResourceCheckCallback = object : VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter() {
                        override fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager, isDownloadSucceed: Boolean, resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
                            // The room may have switched mode while the resources loaded. If the
                            // manager's mode or the captured seatMode no longer matches the room,
                            // the result is ignored.
                            if (manager.playMode == console.room().provideRoomPlayMode() && seatMode == console.room().provideRoomSeatMode()) {
                                mView.onReceivedPlayModeOrSeatModeChanged(console, playMode, seatMode)
                            }
                        }
                    }
                    // Kept so that the next change, or destruction, can unregister it from the
                    // manager.
                    _gameResourceCheckCallback = callback
                    // 判断即将要显示的玩法资源是否已就绪
                    VoiceChatRoomGameResourceManager.checkGameResourceStillPrepared(activity, playMode, resource, callback)
                }
            }

        }
    }

    //=======================================================================================================
    // Message End
    //=======================================================================================================

    override fun onIViewCreated() {
        // The model is initialised before any subscription is taken.
        mModel.init()
        _destroyUnsubscribeSubscriptions.offer(mModel.subscribeMessage(_messageSubscriber))
        _roomSubscription = mModel.subscribeRoom(_roomSubscriber)
    }

    override fun onIViewDestroyed() {
        // Removing through the iterator empties the queue while unsubscribing, so a second destroy
        // finds nothing left.
        val iterator = _destroyUnsubscribeSubscriptions.iterator()
        while (iterator.hasNext()) {
            iterator.next().unsubscribe()
            iterator.remove()
        }
        _roomSubscription?.unsubscribe()
        _roomSubscription = null
        // The pending resource callback is removed from the manager so that a late result is not
        // delivered to it.
        VoiceChatRoomGameResourceManager.removeGameResourceCheckCallback(_gameResourceCheckCallback)
        _gameResourceCheckCallback = null
        // The model is released last, after every subscription is gone.
        mModel.release()
    }

    override fun processUserEnterRoomAnimationFinished() {
        // Null means there is no cached enter message, so no animation starts.
        val cache: RoomEnterMessage?  = mModel.provideNextCachedEnterRoomMessage()
        cache?.let {
            // A missing sender or nickname falls back to an empty name.
            mView.onReceivedPlayUserEnterRoomAnimation(cache.sender?.nickname ?: "")
        }
    }

}
