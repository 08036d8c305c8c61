/*
 * Declares the callbacks for the duet room's singing flow. The first three hand over received IM
 * messages: room destroy, tacit-mode invite and invite result. After the divider, each
 * onProcessChangeTo* method announces entry into one stage, from none through waiting, downloading
 * and download failure to singing, finishing, accompaniment error and finished. Each of these
 * passes the current accompaniment, which may be null. The remaining methods report updates within
 * a stage: download and playback progress, the singer's turn, an accompaniment swap and the other
 * user skipping.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber

import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyDownloadEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams

/**
 * 程序流程订阅者
 */
interface FlashDuetRoomProcessSubscriber {
    /**
     * 接收到包厢销毁的消息
     */
    fun onReceivedFlashDuetRoomDestroyMessage(message: FlashDuetRoomRoomDestroyMessage)
    /**
     * 接收到默契模式的邀请消息
     */
    fun onReceivedFlashDuetRoomTacitModeInviteMessage(message: FlashDuetRoomInviteMessage)
    /**
     * 接收到默契模式的邀请结果消息
     */
    fun onReceivedFlashDuetRoomTacitModeInviteResultMessage(message: FlashDuetRoomInviteResultMessage)

    // ------------------------------------------------------------------------

    /**
     * 流程 - 无
     */
    fun onProcessChangeToNone()
    /**
     * 流程 - 等待对方下载
     */
    fun onProcessChangeToWaitingAnotherDownloading(accompany: FlashDuetAccompanyEntity?)

    /**
     * 流程 - 伴奏下载中
     * @param progress 当前下载进度
     * @param max 当前下载进度最大值
     */
    fun onProcessChangeToDownloading(accompany: FlashDuetAccompanyEntity?, progress: Int, max: Int)

    /**
     * Reports download progress without a stage change, using the same progress and max pair as
     * onProcessChangeToDownloading. For example, progress 45 with max 90 is halfway. No
     * accompaniment is passed here, so that context comes only from the earlier stage callback.
     */
    fun onDownloadProgressUpdated(progress: Int, max: Int)

    /**
     * 流程 - 伴奏下载失败
     */
    fun onProcessChangeToDownloadFailed(accompany: FlashDuetAccompanyEntity?, @FlashDuetRoomConfig.DownloadFailedReason reason: Int)

    /**
     * 流程 - 伴奏准备完毕，即将开唱
     */
    fun onProcessChangeToSingStarting(accompany: FlashDuetAccompanyEntity?, accompanyWithFiles: FlashDuetAccompanyDownloadEntity?)

    /**
     * 流程 - 开唱
     */
    fun onProcessChangeToSinging(identity: FlashDuetRoomConfig.Identity?, isAnchorSingFirstPart: Boolean, accompany: FlashDuetAccompanyEntity?, accompanyWithFiles: FlashDuetAccompanyDownloadEntity?, accompanySingParams: FlashDuetAccompanySingParams?)

    /**
     * Gives the accompaniment's start and end points in milliseconds as Int. For example, start
     * 15000 and end 75000 give a 60000 ms span. Unlike onSingProgressChanged, it carries no
     * current position.
     */
    fun onSingStarted(accompany: FlashDuetAccompanyEntity?, accompanyStartTimeMillis: Int, accompanyEndTimeMillis: Int)

    /**
     * 唱歌的角色变更
     * @param character 当前应该唱的角色
     * @param myTurn 是否是轮到自己唱歌了
     */
    fun onSingCharacterChanged(@RoomConfig.DuetSinger character: Int, myTurn: Boolean)

    /**
     * 播放进度发生变化
     */
    fun onSingProgressChanged(progress: Int, duration: Int, skipTime: Int)

    /**
     * 流程 - 唱歌结束中
     */
    fun onProcessChangeToSingFinishing(accompany: FlashDuetAccompanyEntity?)

    /**
     * 流程 - 唱歌时伴奏发生异常
     */
    fun onProcessChangeToSingAccompanyError(accompany: FlashDuetAccompanyEntity?)

    /**
     * 流程 - 唱歌已结束
     */
    fun onProcessChangeToSingFinished(accompany: FlashDuetAccompanyEntity?)

    /**
     * 伴奏发生变化
     */
    fun onAccompanyChanged(pre: FlashDuetAccompanyEntity?, post: FlashDuetAccompanyEntity?)

    /**
     * 另外一个人跳过伴奏
     */
    fun onAnotherOneSkipped()
}
