/*
 * Declares the room-level events a duet room pushes to its listeners. The ImGroup and the audio
 * stream each get their own connected, failed and reconnecting trio, so the two links are reported
 * separately. Other callbacks cover VIP level, recommend reason, notice, identity, the exploded
 * flags of both sides, anchor and deputy, destroy time and play mode.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomRecommendReasonEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity

/**
 * onPlayModeChanged passes a nullable previous mode and a non-null new mode. onDestroyTimeChanged
 * pairs a Long time with a reason string limited by RoomDestroyReason and the current play mode.
 */
interface FlashDuetRoomInformationSubscriber {
    /**
     * ImGroup 成功连接
     */
    fun onRoomConnected()
    /**
     * ImGroup 连接失败
     */
    fun onRoomConnectFailed()
    /**
     * ImGroup 建立连接中
     */
    fun onRoomReconnecting()
    /**
     * 接收到了VIP付费等级不足的通知
     */
    fun onReceivedVipLevelNot(errMsg: String?)
    /**
     * ImGroup 回收
     */
    fun onRoomRecycled()
    /**
     * 收到推荐理由更新的消息
     */
    fun onRecommendReasonChanged(recommendReason: FlashDuetRoomRecommendReasonEntity?)
    /**
     * 公告改变的通知
     */
    fun onNoticeChanged(notice: String?)
    /**
     * 切换了身份
     */
    fun onIdentityChanged(identity: FlashDuetRoomConfig.Identity)
    /**
     * 己方或者对方 exploded 状态改变了的通知
     */
    fun onBothExplodedStatusChanged(selfExploded: Boolean, anotherExploded: Boolean)
    /**
     * 通知声音流建立成功
     */
    fun onAudioStreamConnected()
    /**
     * 通知声音流连接失败
     */
    fun onAudioStreamConnectFailed()
    /**
     * 通知声音流重连中
     */
    fun onAudioStreamReconnecting()
    /**
     * 主副播变化的通知
     */
    fun onAnchorAndDeputyChanged(isSelfAnchor: Boolean, anchor: FlashDuetRoomUserEntity?, deputy: FlashDuetRoomUserEntity?)
    /**
     * 包厢销毁时间改变的通知
     */
    fun onDestroyTimeChanged(destroyTime: Long, @FlashDuetRoomConfig.RoomDestroyReason destroyReason: String?, playMode: FlashDuetRoomConfig.PlayMode)
    /**
     * 玩法模式变更的通知
     */
    fun onPlayModeChanged(prePlayMode: FlashDuetRoomConfig.PlayMode?, postPlayMode: FlashDuetRoomConfig.PlayMode)
}
