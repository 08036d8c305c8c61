/*
 * Top-level contract for a duet room. joinRoom, syncRoom and quitRoom drive its lifecycle, and the
 * first two take a nullable FlashDuetRoomEntity. information(), message(), audio() and process()
 * return sub-consoles for room state, chat, audio and song progress.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.console

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriber
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.room.AtUserEntity

/**
 * 合唱房间的逻辑层
 */
interface FlashDuetRoomConsole {

    /**
     * Join the room.
     */
    fun joinRoom(room: FlashDuetRoomEntity?)

    /**
     * Takes no room, so it acts on whatever room the implementation joined earlier.
     */
    fun quitRoom()

    /**
     * 同步房间数据
     */
    fun syncRoom(room: FlashDuetRoomEntity?)

    fun information(): FlashDuetRoomInformationConsole

    fun message(): MessageConsole

    fun audio(): FlashDuetRoomAudioConsole

    fun process(): FlashDuetRoomProcessConsole

    /**
     * Every send method takes a caller-supplied millisecond time, named sendTimeMillis or
     * serverTimeMillis, except sendExplodeLightMessage; most accept a nullable roomId.
     */
    interface MessageConsole {

        /**
         * 拦截进入群组成功前的消息
         */
        fun interceptChatMessageBeforeJoinGroupSucceed()

        /**
         * 本地插入系统消息
         */
        fun sendLocalSystemMessage(roomId: String?, content: CharSequence, at: List<AtUserEntity>?, sendTimeMillis: Long)

        /**
         * 订阅消息
         */
        fun subscribe(subscriber: FlashRoomMessageModuleSubscriber?): Subscription

        /**
         * 发送群聊消息
         */
        fun sendGroupChatMessage(roomId: String?, message: CharSequence?, at: List<AtUserEntity>?, sendTimeMillis: Long)

        fun sendImageChatMessage(roomId: String?, imagePath: String?, imageWidth: Int, imageHeight: Int, serverTimeMillis: Long)

        fun sendStickerChatMessage(roomId: String?, categoryId: Int, sticker: TextureInfo?, serverTimeMillis: Long)

        fun sendTacitInvitationMessage(roomId: String?, beat: FlashDuetAccompanyEntity, inviteId: String?, expireTime: Int?, sendTimeMillis: Long)

        /**
         * Carries the same fields as sendTacitInvitationMessage with a leading status Int; beat is
         * non-null in both.
         */
        fun sendTacitInvitationResultMessage(status: Int, roomId: String?, beat: FlashDuetAccompanyEntity, inviteId: String?, expireTime: Int?, sendTimeMillis: Long)

        fun sendExplodeLightMessage(roomId: String)
    }
}
