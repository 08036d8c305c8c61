/*
 * Turns room information callbacks into calls on model._messageSender, with one integer code per
 * event, so room, audio stream, identity, destroy time, notice, role and play-mode changes all
 * reach the model the same way. Boolean flags travel as 1 or 0 integer arguments, and a single
 * value travels as the object argument. Several values are packed into an array from
 * model.provideObjectArray in a fixed index order, and any reader of that code must use the same
 * order. Room connection events use codes 4, 5 and 6; audio stream connection events use 8, 9 and
 * 10.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomInformationSubscriber
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomRecommendReasonEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity

class InnerInformationSubscriber(private val model: FlashDuetRoomModel) : FlashDuetRoomInformationSubscriber {

    /**
     * Each connect outcome first calls r on the other outcomes' codes and then s on its own.
     * onRoomConnectFailed also calls r on 5 before its own s(5). The audio stream methods follow
     * the same pattern with codes 8, 9 and 10.
     */
    override fun onRoomConnected() {
        model._messageSender.r(6)
        model._messageSender.r(5)
        model._messageSender.s(4)
    }

    override fun onRoomReconnecting() {
        // Code 6 is sent twice, once through s with integers 0 and 0 and once through sd with 1, 0
        // and 10000L. Then code 5, the one onRoomConnectFailed sends, goes through
        // sWithoutMultiply.
        model._messageSender.s(6, null, 0, 0)
        model._messageSender.sd(6, null, 1, 0, 10000L)
        // The Long argument evaluates to 100 * 3 * 1000 = 300000.
        model._messageSender.sWithoutMultiply(5, 100 * 3 * 1000L)
    }

    override fun onRoomConnectFailed() {
        model._messageSender.r(6)
        model._messageSender.r(4)
        model._messageSender.r(5)
        model._messageSender.s(5)
    }

    override fun onRoomRecycled() {
        model._messageSender.s(7)
    }

    override fun onAudioStreamConnected() {
        model._messageSender.r(10)
        model._messageSender.r(9)
        model._messageSender.s(8)
    }

    override fun onAudioStreamReconnecting() {
        model._messageSender.s(10, null, 0, 0)
        // The audio variant passes 5 * 3 * 1000 = 15000, a twentieth of the room's 300000, and
        // makes no sd call.
        model._messageSender.sWithoutMultiply(9, 5 * 3 * 1000L)
    }

    override fun onAudioStreamConnectFailed() {
        model._messageSender.r(10)
        model._messageSender.r(8)
        model._messageSender.r(9)
        model._messageSender.s(9)
    }

    override fun onIdentityChanged(identity: FlashDuetRoomConfig.Identity) {
        model._messageSender.s(11, identity)
    }

    /**
     * Code 15 array layout: index 0 is destroyTime, 1 is destroyReason (may be null) and 2 is
     * playMode.
     */
    override fun onDestroyTimeChanged(destroyTime: Long, @FlashDuetRoomConfig.RoomDestroyReason destroyReason: String?, playMode: FlashDuetRoomConfig.PlayMode) {
        val arr = model.provideObjectArray(3)
        arr[0] = destroyTime
        arr[1] = destroyReason
        arr[2] = playMode
        model._messageSender.s(15, arr)
    }

    override fun onNoticeChanged(notice: String?) {
        model._messageSender.s(12, notice)
    }

    override fun onRecommendReasonChanged(recommendReason: FlashDuetRoomRecommendReasonEntity?) {
        model._messageSender.s(13, recommendReason)
    }

    /**
     * Code 14 array layout: index 0 is isSelfAnchor, 1 is anchor and 2 is deputy; either user may
     * be null.
     */
    override fun onAnchorAndDeputyChanged(isSelfAnchor: Boolean, anchor: FlashDuetRoomUserEntity?, deputy: FlashDuetRoomUserEntity?) {
        val arr = model.provideObjectArray(3)
        arr[0] = isSelfAnchor
        arr[1] = anchor
        arr[2] = deputy
        model._messageSender.s(14, arr)
    }

    /**
     * Code 16 array layout: index 0 is prePlayMode, which may be null, and 1 is postPlayMode.
     */
    override fun onPlayModeChanged(prePlayMode: FlashDuetRoomConfig.PlayMode?, postPlayMode: FlashDuetRoomConfig.PlayMode) {
        val arr = model.provideObjectArray(2)
        arr[0] = prePlayMode
        arr[1] = postPlayMode
        model._messageSender.s(16, arr)
    }

    override fun onBothExplodedStatusChanged(selfExploded: Boolean, anotherExploded: Boolean) {
        // For example, self exploded and the other not gives integer arguments 1 and 0.
        model._messageSender.s(17, null, if (selfExploded) 1 else 0, if (anotherExploded) 1 else 0)
    }

    override fun onReceivedVipLevelNot(errMsg: String?) {
        model._messageSender.s(39, errMsg)
    }

}
