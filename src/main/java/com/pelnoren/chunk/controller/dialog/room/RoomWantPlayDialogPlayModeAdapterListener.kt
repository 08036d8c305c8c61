package com.pelnoren.chunk.controller.dialog.room

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.model.wantplay.WantPlayCardRoomInfo
import com.pelnoren.chunk.model.wantplay.WantPlayPanelInfo

/**
 * Description：玩法列表点击回调
 */
internal interface RoomWantPlayDialogPlayModeAdapterListener {
    /**
     * 点击房间
     */
    fun onRoomClicked(roomInfo: WantPlayCardRoomInfo)

    /**
     * 按钮点击事件
     */
    fun onOptionBtnClicked(playMode: VoiceRoomPlayModeEnum, playModeInfo: WantPlayPanelInfo?)
}
