/*
 * Exposes a flash carousel room manager through a console facade split into room, message and
 * audio sub-consoles, which callers reach through room(), message() and audio(). The outer console
 * and each sub-console hold their own weak reference to the same manager, so none of them keeps it
 * alive. Every call reads the reference at call time and forwards to the manager or to its config,
 * message or audio module. When the manager is gone, actions do nothing and queries fall back to
 * defaults: false for Booleans, 0 for Ints, null for nullable results, and an empty subscription
 * for subscribe calls.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.hall.console.FlashCarouselRoomConsole
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouseAudioModuleSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouselRoomModuleSubscriber
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoundEntity
import com.pelnoren.chunk.model.flashroom.FlashDuetUserMatchSetEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import java.lang.ref.WeakReference

/**
 * <pre>
 *     desc   : 闪唱轮唱房间操作类
 * </pre>
 */

class FlashCarouselRoomConsoleImpl(manager: FlashCarouselRoomManager): FlashCarouselRoomConsole{

    /**
     * Weak, so this console does not extend the manager's lifetime; it is dereferenced afresh on
     * every call.
     */
    private var mManagerReference : WeakReference<FlashCarouselRoomManager>? =
            WeakReference<FlashCarouselRoomManager>(manager)

    /**
     * The sub-consoles are built once during construction, while the constructor parameter still
     * holds the manager strongly, so room(), message() and audio() hand out the same instances
     * every time.
     */
    private val mRoomConsole : FlashCarouselRoomConsole.RoomConsole =
            RoomConsoleImpl(manager)
    private val mMessageConsole : FlashCarouselRoomConsole.MessageConsole =
            MessageConsoleImpl(manager)
    private val mAudioConsole : FlashCarouselRoomConsole.AudioConsole =
            AudioConsoleImpl(manager)


    /**
     * <pre>
     *     desc   : 主动同步状态
     * </pre>
     */
    override fun syncStatus(status: FlashCarouselRoomEntity?, isInitial: Boolean, isDisconnected: Boolean, isJoinGroupSucceed: Boolean) {
        // If the manager has been collected, the sync is dropped without notice; otherwise the
        // four arguments pass through unchanged and in the same order.
        mManagerReference?.get()?.syncStatus(status,isInitial,isDisconnected,isJoinGroupSucceed)
    }


    /**
     * 房间管理类
     */

    override fun room(): FlashCarouselRoomConsole.RoomConsole {
        // Returns the cached sub-console rather than a new one, so callers may keep it across
        // calls.
        return mRoomConsole
    }


    /**
     * 消息管理类
     */
    override fun message(): FlashCarouselRoomConsole.MessageConsole {
        return mMessageConsole

    }


    /**
     * 音频管理类
     */
    override fun audio(): FlashCarouselRoomConsole.AudioConsole {
        return mAudioConsole

    }

    /**
     * 操作类具体实现
     */
    class RoomConsoleImpl(manager:FlashCarouselRoomManager) : FlashCarouselRoomConsole.RoomConsole{

        /**
         * A separate weak reference to the manager that the outer console also holds.
         */
        private var mManagerReference:WeakReference<FlashCarouselRoomManager>?=
                WeakReference<FlashCarouselRoomManager>(manager)

        /**
         * 订阅房间信息
         * @param s Subscriber
         * @return Subscription
         */
        override fun subscribe(s: FlashCarouselRoomModuleSubscriber?): Subscription {
            // Falls back to an empty subscription, so callers always get a non-null Subscription,
            // even after the manager is collected.
            return mManagerReference?.get()?.subscribeRoom(s)?: Subscription.EmptySubscription()
        }

        /**
         * join room
         */
        override fun joinRoom(room: FlashCarouselRoomEntity?): Boolean {
            // Comparing with true turns both a false result and a missing manager into false, so a
            // collected manager reads as a failed join.
            return mManagerReference?.get()?.joinRoom(room) == true
        }

        /**
         * 切换房间
         * @param room FlashCarouselRoomEntity
         * @return Boolean
         */
        override fun switchRoom(room: FlashCarouselRoomEntity?): Boolean {
            // As with joinRoom, a missing manager reports false.
            return mManagerReference?.get()?.switchRoom(room) == true
        }

        /**
         * 提供大厅id
         * @return String?
         */
        override fun provideLobbyId(): String? {
            // Null when the manager or its config module is missing, and also when the config
            // module itself returns null.
            return mManagerReference?.get()?.getConfigModule()?.getLobbyId()
        }

        /**
         * 提供当前轮次id
         * @return String?
         */
        override fun provideRoundId(): String? {
            return mManagerReference?.get()?.getConfigModule()?.getCurrentRoundId()
        }

        /**
         * 是否可以申请上麦
         * @return Boolean
         */
        override fun isAbleApply(): Boolean {
            // A missing manager or config module means applying is reported as not allowed.
            return mManagerReference?.get()?.getConfigModule()?.isAbleApply() == true
        }


        /**
         * 记录局数
         * @param round FlashCarouselRoundEntity
         */
        override fun updateRoundRecord(round: FlashCarouselRoundEntity?) {
            // Stores the round in the config module; if the manager is gone, the record is lost.
            mManagerReference?.get()?.getConfigModule()?.updateRoundRecord(round)
        }

        /**
         * 提供beatid
         */
        override fun provideBeatId(): Int {
            // A result of 0 can come from a missing manager as well as from the config module, and
            // callers cannot tell the two apart.
            return mManagerReference?.get()?.getConfigModule()?.getBeatId() ?:0
        }


        /**
         * 提供对局记录
         */
        override fun provideMatchSetEntity(): FlashDuetUserMatchSetEntity? {
            // Reads the same game round record that updateMatchSetEntity writes.
            return mManagerReference?.get()?.getConfigModule()?.getGameRoundRecord()
        }


        /**
         * 更新对局记录
         */
        override fun updateMatchSetEntity(entity: FlashDuetUserMatchSetEntity?) {
            mManagerReference?.get()?.getConfigModule()?.updateGameRoundRecord(entity)
        }


        /**
         * 获取申请上麦用户
         * @return ArrayList<BaseUserEntity>?
         */
        override fun getApplyUser(): ArrayList<BaseUserEntity>? {
            // Null when the manager or its config module is unavailable.
            return mManagerReference?.get()?.getConfigModule()?.getApplyUsers()
        }


        /**
         * 获取申请上麦人数
         */
        override fun getApplyCount(): Int {
            // 0 both when nobody has applied and when the manager is gone.
            return mManagerReference?.get()?.getConfigModule()?.getApplyCount() ?:0
        }


        /**
         * 是否申请了上麦
         */
        override fun isUserApplied(): Boolean {
            // Reads back the flag that setUserApplied sets through the same config module.
            return mManagerReference?.get()?.getConfigModule()?.isUserApplied() == true
        }


        /**
         * 标注用户已申请
         */
        override fun setUserApplied() {
            // If the manager is gone, the flag is not set, and isUserApplied keeps returning
            // false.
            mManagerReference?.get()?.getConfigModule()?.setUserApplied()
        }


        /**
         * 暂停接收用户上麦申请
         */
        override fun changeReceiveApplyUser(stop: Boolean) {
            // The state set here is what isStopReceiveApplyUser reports.
            mManagerReference?.get()?.getConfigModule()?.changeReceiveApplyUser(stop)
        }

        /**
         * 是否停止接收上麦用户
         */
        override fun isStopReceiveApplyUser(): Boolean {
            // A missing manager reports false, meaning not stopped.
            return mManagerReference?.get()?.getConfigModule()?.isStopReceiveApplyUser() == true
        }


        /**
         * 提供房间公告
         */
        override fun provideNotice(): String? {
            // Null when the manager or config module is missing.
            return mManagerReference?.get()?.getConfigModule()?.getRoomNotice()
        }
    }

    /**
     * 聊天消息相关操作
     */
    class MessageConsoleImpl(manager: FlashCarouselRoomManager) : FlashCarouselRoomConsole.MessageConsole{

        /**
         * A weak reference of its own; it follows the same pattern as the room console.
         */
        private var mManagerReference : WeakReference<FlashCarouselRoomManager>? =
                WeakReference<FlashCarouselRoomManager>(manager)

        /**
         * 订阅聊天消息
         * @param subscriber FlashRoomMessageModuleSubscriber
         * @return Subscription
         */
        override fun subscribe(subscriber: FlashRoomMessageModuleSubscriber?): Subscription {
            // Subscribes through the manager's message module, while the send methods below call
            // the manager directly.
            return mManagerReference?.get()?.getMessageModule()?.subscribe(subscriber)?:Subscription.EmptySubscription()
        }

        /**
         * 加入群组成功前拦截聊天消息(接收)
         */
        override fun interceptChatMessageBeforeJoinGroupSucceed() {
            // If the manager or its message module is gone, nothing is intercepted.
            mManagerReference?.get()?.getMessageModule()?.interceptChatMessageBeforeJoinGroupSucceed()
        }


        /**
         * 发送图片消息
         */
        override fun sendImageChatMessage(
                roomId: String?,
                imagePath: String?,
                imageWidth: Int,
                imageHeight: Int,
                serverTimeMillis: Long
        ) {
            // All arguments are forwarded unchanged to the manager, and nothing is sent once the
            // manager has been collected.
            mManagerReference?.get()?.sendImageChatMessage(roomId,imagePath,imageWidth,imageHeight,serverTimeMillis)
        }


        /**
         * 发送文字聊天消息
         */
        override fun sendGroupChatMessage(
                roomId: String?,
                message: CharSequence?,
                at: MutableList<AtUserEntity>?,
                sendTimeMillis: Long
        ) {
            // Text, mentions and send time go to the manager as given.
            mManagerReference?.get()?.sendGroupChatMessage(roomId,message,at,sendTimeMillis)
        }


        /**
         * 发送一个表情消息
         */
        override fun sendStickerChatMessage(
                roomId: String?,
                categoryId: Int,
                sticker: TextureInfo?,
                serverTimeMillis: Long
        ) {
            // The category id and sticker are forwarded unchanged; a null sticker is passed
            // through as null.
            mManagerReference?.get()?.sendStickerChatMessage(roomId,categoryId,sticker,serverTimeMillis)
        }

        /**
         * 发送本地系统消息
         */
        override fun sendLocalSystemMessage(
                roomId: String?,
                content: CharSequence,
                at: MutableList<AtUserEntity>?,
                sendTimeMillis: Long
        ) {
            // Unlike the other send methods, content here is non-null, but the manager is still
            // reached only through the weak reference.
            mManagerReference?.get()?.sendLocalSystemMessage(roomId,content,at,sendTimeMillis)
        }


    }

    /**
     * 语音相关操作
     */
    class AudioConsoleImpl(manager: FlashCarouselRoomManager): FlashCarouselRoomConsole.AudioConsole{

        /**
         * A weak reference of its own to the manager shared with the other consoles.
         */
        private var mManagerReference : WeakReference<FlashCarouselRoomManager>? =
                WeakReference<FlashCarouselRoomManager>(manager)

        /**
         * 订阅音频状态
         */
        override fun subscribe(subscriber: FlashCarouseAudioModuleSubscriber?): Subscription {
            // Subscribes to audio status through the manager's audio module, and returns an empty
            // subscription if either is missing.
            return mManagerReference?.get()?.getAudionModule()?.subscribeAudioStatus(subscriber) ?: Subscription.EmptySubscription()
        }

        /**
         * 用户主动 静音/取消静音
         */
        override fun setMute(mute: Boolean) {
            // If the manager or its audio module is gone, the mute change is dropped.
            mManagerReference?.get()?.getAudionModule()?.setMute(mute)
        }


    }

}
