package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

/**
 * 派对 聚会房间 成员区域管理类 用到的回调
 */
interface ChatRoomChatFragmentHolderListener {

    /**
     * 根据麦位座位索引和是否是锁麦位返回对应的占位资源
     */
    fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int

    /**
     * @param seatIndex 座位索引 从0开始
     * @return 指定[seatIndex]处座位的边框颜色 资源
     */
    fun provideSeatMemberBorderColor(seatIndex: Int): Int
    
    /**
     * @param seatIndex 座位索引 从0开始
     * @param isOwner 是否是房主
     * @param isAdmin 是否是管理员
     * @return 指定[seatIndex]处座位号的显示文字内容
     */
    fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence?

    /**
     * 根据麦位座位索引、是否是房主和是否是管理员返回座位号的背景资源
     */
    fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int

    /**
     * 当前支持语音模式
     */
    fun provideSupportVoiceMode(): Boolean

    /**
     * 当前支持游戏阶段状态显示
     */
    fun provideSupportGameStageStatus(): Boolean

    /**
     * 点击座位得头像事件回调
     * @param seatIndex 座位索引 从0开始
     */
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)
}
