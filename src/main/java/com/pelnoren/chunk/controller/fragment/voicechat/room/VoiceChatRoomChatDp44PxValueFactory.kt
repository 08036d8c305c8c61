/*
 * Initializer yielding 44 dp in pixels, the collapsed broadcast panel height.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import com.pelnoren.chunk.app.utils.DipPxConversion

internal val VoiceChatRoomChatDp44PxValueFactory = {
    DipPxConversion.dip2px(44F)
}
