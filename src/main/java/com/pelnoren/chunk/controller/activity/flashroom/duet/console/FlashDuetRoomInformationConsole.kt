/*
 * Read-side contract for duet room state: identity, play mode, anchor and deputy users, room id, a
 * countdown length in milliseconds and the remaining run-away count, with changes delivered
 * through subscribeInformation. The tacit beat list is the one value callers can also write, via
 * updateTacitBeats.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.console

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomInformationSubscriber
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity

import java.util.ArrayList

/**
 * 房间信息控制器
 */
interface FlashDuetRoomInformationConsole {
    fun provideResidueRunAwayNum(): Int

    fun provideIdentity(): FlashDuetRoomConfig.Identity

    fun providePlayMode(): FlashDuetRoomConfig.PlayMode

    /**
     * Nullable, like provideDeputy, so callers must handle either user being absent.
     */
    fun provideAnchor(): FlashDuetRoomUserEntity?

    fun provideDeputy(): FlashDuetRoomUserEntity?

    fun subscribeInformation(subscriber: FlashDuetRoomInformationSubscriber?): Subscription?

    /**
     * 提供房间id
     */
    fun provideRoomId(): String?

    /**
     * 提供默契列表
     */
    fun provideTacitBeats(): ArrayList<FlashDuetAccompanyEntity>?

    fun updateTacitBeats(list: ArrayList<FlashDuetAccompanyEntity>)

    /**
     * 提供倒计时时长(毫秒)
     */
    fun provideBadAccompanyCountdownMs(): Long
}
