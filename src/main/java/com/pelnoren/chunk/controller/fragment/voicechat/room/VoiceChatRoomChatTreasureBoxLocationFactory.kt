/*
 * Initializer for the two-slot array holding the treasure box's screen x and y.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

internal val VoiceChatRoomChatTreasureBoxLocationFactory = {
    IntArray(2)
}
