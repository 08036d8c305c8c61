/*
 * Gives FlashRoomMessageModuleSubscriber an open base in which every callback has an empty body
 * and does nothing. A listener can extend it and override only the events it cares about, while
 * unhandled events are silently dropped. No state is kept, so calls may come in any order.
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
 * The class is open so that subclasses can override selected callbacks; every method left as is
 * ignores its arguments, null included.
 */
open class FlashRoomMessageModuleSubscriberImpl : FlashRoomMessageModuleSubscriber {
    /**
     * Entry messages are ignored unless a subclass overrides this.
     */
    override fun onReceivedRoomEnter(message: RoomEnterMessage?) {

    }

    override fun onReceivedRoomOut(userID: Int) {

    }

    /**
     * Chat of any subtype, and null, is dropped here.
     */
    override fun onGroupChatMessage(message: AbsRoomChatMessage<*>?) {

    }

    override fun onReceiveEmoteMessage(message: VoiceRoomChatEmoteMessage?) {

    }

    override fun onBeFollowed(user: BaseUserEntity?, message: String?) {

    }

    /**
     * The user, level info, sendTime and kdNum are all ignored by default.
     */
    override fun onReceiveLevelUpgradeMessage(user: BaseUserEntity?, levelInfo: LevelUpNotificationEntity?, sendTime: Long, kdNum: Long) {

    }

    override fun onReceiveCharmReward(animationId: Int, charmNum: Long, rewards: MutableList<LevelAndCharmRewardEntity>?, noticeText: MultiLanguageString?) {

    }

    /**
     * A member count change has no default effect.
     */
    override fun onReceiveMemberChange(memberNum: Int) {

    }

    /**
     * The four lobby callbacks below are also no-ops by default, so lobby matching has no effect
     * unless a subclass handles it.
     */
    override fun onReceiveApplyMessage(message: FlashRoomLobbyApplyMessage?) {

    }

    override fun onReceiveMatchSuccess(message: FlashRoomLobbyMatchSuccessMessage?) {

    }

    override fun onReceiveMatchFailed(message: FlashRoomLobbyMatchFailMessage?) {

    }

    /**
     * A duet change notice does nothing unless overridden.
     */
    override fun onReceiveFlashDuetChanged(message: FlashRoomLobbyChangeMessage?) {

    }

}
