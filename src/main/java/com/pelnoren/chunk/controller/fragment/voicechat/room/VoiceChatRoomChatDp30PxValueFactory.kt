/*
 * Initializer yielding the pixel value of 30 dp via DipPxConversion.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import com.pelnoren.chunk.app.utils.DipPxConversion

internal val VoiceChatRoomChatDp30PxValueFactory = {
    DipPxConversion.dip2px(30F)
}
