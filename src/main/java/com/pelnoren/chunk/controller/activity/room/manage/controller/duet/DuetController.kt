/*
 * Declares what a duet controller must handle: accompaniment progress, the other side's anchor and
 * deputy users, connection state changes, incoming custom command messages, and audio-frame
 * payloads exchanged over RTC. DuetSyncSucceedCallback is passed with the deputy update to signal
 * a successful sync.
 */
package com.pelnoren.chunk.controller.activity.room.manage.controller.duet

import com.pelnoren.chunk.model.room.BaseUserEntity

interface DuetController {
    /**
     * 设置K歌伴奏音乐进度（只在主播音乐阶段调用）
     */
    fun setDuetOpenAccompanyProgress(sectionSwitchPercent: Int, progress: Int)

    /**
     * 清理断线的用户
     */
    fun clearDuetOtherSideUser()

    /**
     * 更新主播用户信息
     */
    fun updateDuetOtherSideAnchorUser(user: BaseUserEntity?)
    /**
     * 更新副播用户信息
     */
    fun updateDuetOtherSideDeputyUser(user: BaseUserEntity?, callback: DuetSyncSucceedCallback?)

    /**
     * 副播准备接收音频
     */
    fun processCmdMsg(cmdId : Int, seq: Int, data: ByteArray?)

    /**
     * 开始连麦和断开连麦
     */
    fun processConnecting()

    fun processDisconnected()

    /**
     * 处理连麦连通
     */
    fun processConnected()

    /**
     * fps情况下处理远程通过的音频数据
     */
    fun processRemoteUserAudioFrame(data: ByteArray?)

    fun provideLocalAudioFrame(): ByteArray?

    interface DuetSyncSucceedCallback {

        fun onSyncSucceed()
    }
}
