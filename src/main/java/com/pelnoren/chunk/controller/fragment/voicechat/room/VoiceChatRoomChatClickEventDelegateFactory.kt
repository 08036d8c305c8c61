/*
 * Initializer that creates a new ClickEventDelegate each time it runs.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import com.pelnoren.chunk.app.utils.ClickEventDelegate

internal val VoiceChatRoomChatClickEventDelegateFactory = {
    ClickEventDelegate()
}
