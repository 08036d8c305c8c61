/*
 * Events an input holder reports to its owner: the input opening and closing, the finished text
 * with its mentions and whether send was pressed, and sticker and VIP prompt clicks.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder

import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.room.AtUserEntity

interface VoiceChatRoomSoftKeyboardInputHolderListener {
    fun closed()
    fun onInputClosed()
    fun onInputOpened()
    fun onInputFinished(isSendClicked:Boolean, text: CharSequence?, atInfos: MutableList<AtUserEntity>?)
    fun onStickerClicked(sticker: TextureInfo?, categoryId: Int, vipUseage: Boolean)
    fun onStickerBuyVipClicked()
}
