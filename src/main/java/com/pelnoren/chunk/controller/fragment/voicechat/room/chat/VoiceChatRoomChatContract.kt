/*
 * Declares the MVP contract for the voice room chat panel. The model pushes messages and room
 * changes to subscribers and returns Subscriptions for them. The presenter turns these into view
 * callbacks. The view reports when an enter-room animation finishes, and the presenter then
 * fetches the next cached enter message. The presenter calls init before subscribing and release
 * last, and it swaps the room subscription whenever a new room is built.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.chat

import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity

/**
 * The three roles are nested types, so the view, presenter and model stay paired through this one
 * contract.
 */
interface VoiceChatRoomChatContract {

    /**
     * Every callback here is driven by the presenter from model subscriptions or from animation
     * progress. The host type is a Fragment.
     */
    interface IView : MVPFrameContract.IView<Fragment> {
        // 接收到房间状态的改变回调
        fun onReceivedPlayModeOrSeatModeChanged(console: VoiceChatRoomConsole, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?);
        // 接收到房间群聊消息
        fun onReceivedGroupChatMessagesAppended(hasSelfSend: Boolean, messages: List<AbsRoomChatMessage<*>>)
        // 接收到房间广播消息
        fun onReceivedBroadcastMessageAppended(message: AbsRoomChatMessage<*>)
        // 接收到房间表情消息
        fun onReceivedEmoteMessageAppended(message: VoiceRoomChatEmoteMessage)
        // 开始执行动画: 玩家进入房间提示
        fun onReceivedPlayUserEnterRoomAnimation(nickname: String)
        // 接收到新玩家进入房间的回调
        fun onReceivedNewUserEnterRoom()
        // 接收到房间初始化完毕回调
        fun onReceivedInitialedNewRoom()

    }

    //------------------------------------------------Presenter-------------------------------------
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        // 处理玩家进入房间动画结束后的后续动画队列执行
        abstract fun processUserEnterRoomAnimationFinished()
    }

    //-----------------------------------------------Model-----------------------------------------
    interface IModel : MVPFrameContract.IModel {
        /**
         * 订阅自己关心的消息
         */
        fun subscribeMessage(subscriber: MessageSubscriber): Subscription
        /**
         * 与房间相关的订阅
         * <p>
         * 新房间初始化后需要重新订阅
         */
        fun subscribeRoom(subscriber: RoomSubscriber): Subscription
        /**
         * 初始化
         */
        fun init()
        /**
         * 资源释放
         */
        fun release()
        /**
         * 获取下一个要执行入场动画的进房消息
         */
        fun provideNextCachedEnterRoomMessage(): RoomEnterMessage?

        interface MessageSubscriber {
            // 群聊消息
            fun onGroupChatMessage(message: List<AbsRoomChatMessage<*>>)
            // 广播消息
            fun onBroadcastMessage(message: AbsRoomChatMessage<*>)
            // 表情消息
            fun onEmoteMessage(message: VoiceRoomChatEmoteMessage)
            // 接收到新的用户进入房间的消息
            fun onNewUserEnterRoom()
        }

        /**
         * onPlayModeOrSeatModeChanged can fire at subscribe time, flagged by callFromSubscribe. In
         * that case the presenter skips the resource check and updates the view at once.
         */
        interface RoomSubscriber {
            // 构建新的房间
            fun onInitialedNewRoom()
            // playMode / seatMode / resource 发生变化
            // [callFromSubscribe] 订阅时触发的回调
            fun onPlayModeOrSeatModeChanged(callFromSubscribe: Boolean, console: VoiceChatRoomConsole, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, resource: VoiceChatRoomGameResourceConfigEntity?)
        }
    }
}
