package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

//针对房间在线组中单个成员的交互反馈
interface GuessSongRoomSingleMemberHolderListener {
    //座位中的头像点击事件
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)

    //关注数点击
    fun onFollowUser(userEntity: BaseUserEntity, reasonType: String?)
}
