package com.pelnoren.chunk.controller.activity.flashroom.hall.console

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouseAudioModuleSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouselRoomModuleSubscriber
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoundEntity
import com.pelnoren.chunk.model.flashroom.FlashDuetUserMatchSetEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * description: 快速房间控制器接口
 */
interface FlashCarouselRoomConsole {

    /**
     * 消息
     */
    fun message(): MessageConsole

    /**
     * 音频
     */
    fun audio(): AudioConsole

    /**
     * 房间
     */
    fun room(): RoomConsole

    /**
     * 快唱房间诗词状态变更消息同步
     * @param status 诗词状态
     * @param isInitial 是否是初始化调用
     * @param isDisconnected 之前是否是断连状态
     * @param isJoinGroupSucceed 群组加入是否成功
     */
    fun syncStatus(
        status: FlashCarouselRoomEntity?,
        isInitial: Boolean,
        isDisconnected: Boolean,
        isJoinGroupSucceed: Boolean
    )

    /**
     * Chat operations for the room. Each send method takes the room id and a millisecond
     * timestamp, and subscribe returns a Subscription that the caller keeps so it can stop
     * listening.
     */
    interface MessageConsole {
        /**
         * 发送本地群聊消息
         * @param roomId 房间Id
         * @param message 消息内容
         * @param at at用户列表
         * @param sendTimeMillis 发送消息时间戳
         */
        fun sendGroupChatMessage(
            roomId: String?,
            message: CharSequence?,
            at: MutableList<AtUserEntity>?,
            sendTimeMillis: Long
        )

        /**
         * 发送本地图片群聊消息
         * @param roomId 房间Id
         * @param imagePath 图片url
         * @param imageWidth 图片宽
         * @param imageHeight 图片高
         * @param serverTimeMillis 发送消息时间戳
         */
        fun sendImageChatMessage(
            roomId: String?,
            imagePath: String?,
            imageWidth: Int,
            imageHeight: Int,
            serverTimeMillis: Long
        )

        /**
         * 发送本地表情群聊消息
         * @param roomId 房间Id
         * @param categoryId 表情类型 id
         * @param sticker 表情
         * @param serverTimeMillis 发送消息时间戳
         */
        fun sendStickerChatMessage(
            roomId: String?,
            categoryId: Int,
            sticker: TextureInfo?,
            serverTimeMillis: Long
        )

        /**
         * 发送本地系统类型消息
         * @param roomId 房间Id
         * @param content 系统消息内容
         * @param at at用户列表
         * @param sendTimeMillis 发送消息时间戳
         */
        fun sendLocalSystemMessage(
            roomId: String?,
            content: CharSequence,
            at: MutableList<AtUserEntity>?,
            sendTimeMillis: Long
        )

        /**
         * 拦截消息发送,加入群不成功时
         */
        fun interceptChatMessageBeforeJoinGroupSucceed()

        /**
         * 监听消息
         * @param subscriber 消息监听
         */
        fun subscribe(subscriber: FlashRoomMessageModuleSubscriber?): Subscription
    }

    /**
     * Room state for the carousel hall. joinRoom and switchRoom return a Boolean result, and the
     * provide methods expose the current round id, beat id, lobby id and match settings.
     */
    interface RoomConsole {

        /**
         * 加入房间
         */
        fun joinRoom(room: FlashCarouselRoomEntity?): Boolean

        /**
         * 房间切换回调
         * @param room 房间信息
         */
        fun switchRoom(room: FlashCarouselRoomEntity?): Boolean

        /**
         * 更新唱诗房间相关信息
         * @param round 轮次信息
         */
        fun updateRoundRecord(round: FlashCarouselRoundEntity?)

        /**
         * 是否可申请下诗词
         */
        fun isAbleApply(): Boolean

        /**
         * 房间提示
         */
        fun provideNotice(): String?

        /**
         * 轮次ID
         */
        fun provideRoundId(): String?

        /**
         * beatId
         */
        fun provideBeatId(): Int

        /**
         * 匹配设置
         */
        fun provideMatchSetEntity(): FlashDuetUserMatchSetEntity?

        /**
         * 更新匹配设置
         */
        fun updateMatchSetEntity(entity: FlashDuetUserMatchSetEntity?)

        /**
         * lobbyId
         */
        fun provideLobbyId(): String?

        /**
         * 用户是否已申请唱下一首
         */
        fun isUserApplied(): Boolean

        /**
         * Marks the current user as applied, so isUserApplied can report it. The interface has no
         * matching reset, so any clearing happens inside the implementation.
         */
        fun setUserApplied()

        /**
         * 是否停止接受申请用户列表
         */
        fun isStopReceiveApplyUser(): Boolean

        /**
         * 切换申请用户列表接受状态
         */
        fun changeReceiveApplyUser(stop: Boolean)

        /**
         * 申请用户数量
         */
        fun getApplyCount(): Int

        /**
         * 申请用户列表
         */
        fun getApplyUser(): ArrayList<BaseUserEntity>?


        /**
         * 订阅房间信息更新
         */
        fun subscribe(s: FlashCarouselRoomModuleSubscriber?): Subscription
    }

    /**
     * Audio controls for the room. setMute(true) mutes and setMute(false) unmutes, and subscribers
     * receive audio updates until their Subscription is released.
     */
    interface AudioConsole {
        /**
         * 设置哑音
         */
        fun setMute(mute: Boolean)

        /**
         * 订阅音频信息更新
         */
        fun subscribe(subscriber: FlashCarouseAudioModuleSubscriber?): Subscription
    }
}
