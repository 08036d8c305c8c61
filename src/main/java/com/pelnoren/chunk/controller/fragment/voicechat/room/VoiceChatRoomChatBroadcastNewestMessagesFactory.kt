package com.pelnoren.chunk.controller.fragment.voicechat.room

import java.util.concurrent.LinkedBlockingQueue

// Initializer for the fragment's lazy queue of newest broadcast messages
internal val VoiceChatRoomChatBroadcastNewestMessagesFactory = {
    LinkedBlockingQueue<CharSequence>()
}
