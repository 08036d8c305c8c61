/*
 * Callbacks a seat holder uses to report avatar clicks and to ask, per seat index, for its label
 * text, label background, border color and empty-seat image.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

/**
 * 座位 Holder 的回调
 */
interface ChatRoomMemberHolderListener {

    /**
     * 座位被点击
     */
    fun onSeatClicked(
        seatIndex: Int,
        member: VoiceChatRoomMemberEntity?,
        lockSeat: Boolean
    )

    /**
     * 座位标识之前没有人时候显示的标识 背景不可见时候的图片
     */
    fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int

    /**
     * 座位另一个角标不可见时候的 标识
     */
    fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence?

    fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int

    /**
     * Must return a color resource id, because the holder resolves it with ContextCompat.getColor.
     */
    fun provideSeatMemberBorderColor(seatIndex: Int): Int

}
