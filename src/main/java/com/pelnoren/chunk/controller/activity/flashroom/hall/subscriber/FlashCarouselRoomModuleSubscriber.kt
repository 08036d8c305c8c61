/*
 * Declares the callbacks a listener gets for audio-stream and group connection changes, group
 * recycling, join results, member and apply counts, current and next round changes, and a
 * VIP-level refusal with its message.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber

import com.pelnoren.chunk.model.flashroom.FlashCarouselRoundEntity

interface FlashCarouselRoomModuleSubscriber {
    fun onAudioStreamDisconnected()
    fun onAudioStreamReconnected()
    fun onGroupDisconnected()
    fun onGroupReconnected()
    fun onGroupRecycled()
    fun onJoinGroupSucceed()
    fun onJoinGroupFailed()

    fun onReceivedMemberCountChanged(memberNum: Int)
    fun onReceivedApplyChanged(applyCount: Int)
    fun onReceiveFlashDuetRoundChanged(enterRoom: Boolean, currentRoundEntity: FlashCarouselRoundEntity?, nextRoundEntity: FlashCarouselRoundEntity?)
    fun onReceivedVipLevelNot(errMsg: String?)
}
