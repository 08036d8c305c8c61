/*
 * Initializer that builds a new DipPxConversionCache on each invocation.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import com.pelnoren.chunk.app.utils.DipPxConversionCache

internal val VoiceChatRoomChatDipPxConvertCacheFactory = {
    DipPxConversionCache()
}
