/*
 * Declares the callbacks a flash room receives for general room events such as entry, exit, chat,
 * emotes, follows, level-ups, charm rewards, member count and lobby matching. Most parameters are
 * nullable, so implementers must handle a null message; a few callbacks take plain values in place
 * of a message object.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyApplyMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyChangeMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchFailMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchSuccessMessage
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity

/**
 * 闪唱房基本消息订阅
 *
 */
interface FlashRoomMessageModuleSubscriber {
    /**
     * 进房通知
     */
    fun onReceivedRoomEnter(message: RoomEnterMessage?)
    /**
     * Exit is reported by user id alone, with no message object.
     */
    fun onReceivedRoomOut(userID: Int)

    /**
     * Chat messages use a generic base type, so implementers receive any subtype.
     */
    fun onGroupChatMessage(message: AbsRoomChatMessage<*>?)
    fun onReceiveEmoteMessage(message: VoiceRoomChatEmoteMessage?)
    fun onBeFollowed(user: BaseUserEntity?, message: String?)
    /**
     * sendTime and kdNum arrive as plain longs next to the nullable user and level info.
     */
    fun onReceiveLevelUpgradeMessage(user: BaseUserEntity?, levelInfo: LevelUpNotificationEntity?, sendTime: Long, kdNum: Long)
    /**
     * The rewards list and the notice text may be null while animationId and charmNum are always
     * given.
     */
    fun onReceiveCharmReward(animationId: Int, charmNum: Long, rewards: MutableList<LevelAndCharmRewardEntity>?, noticeText: MultiLanguageString?)

    /**
     * Only the new member count is passed.
     */
    fun onReceiveMemberChange(memberNum: Int)


    /**
     * The lobby callbacks cover applying, matching success and failure, and a change notice, each
     * with a nullable message.
     */
    fun onReceiveApplyMessage(message: FlashRoomLobbyApplyMessage?)
    fun onReceiveMatchSuccess(message: FlashRoomLobbyMatchSuccessMessage?)
    fun onReceiveMatchFailed(message: FlashRoomLobbyMatchFailMessage?)
    fun onReceiveFlashDuetChanged(message: FlashRoomLobbyChangeMessage?)
}
