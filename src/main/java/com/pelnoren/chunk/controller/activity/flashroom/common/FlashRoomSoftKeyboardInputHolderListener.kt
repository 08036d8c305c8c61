/*
 * Callbacks the input holder makes to its host: input opened, closed and finished (with text and
 * mentions), sticker taps, and the VIP purchase prompt.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common

import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.room.AtUserEntity

interface FlashRoomSoftKeyboardInputHolderListener {

    fun onInputOpened()
    fun onInputClosed()
    fun onInputFinished(isSendClicked: Boolean, text: CharSequence?, atInfos: MutableList<AtUserEntity>?)
    fun closed()
    fun onStickerClicked(sticker: TextureInfo, categoryId: Int, vipUseage: Boolean)
    fun onStickerBuyVipClicked()

}
