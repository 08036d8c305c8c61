/*
 * Declares the callbacks a flash chat screen handles: input Mongolia open and close, keyboard
 * closing, text input to a sender, and a user panel.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat

import com.pelnoren.chunk.model.room.BaseUserEntity

interface FlashChatListener {
    fun onCloseInputMongolia()
    fun onOpenInputMongolia()
    fun closeSoftKeyboardInput()
    fun openTextInputInstructions(sender: BaseUserEntity?)
    fun onShowFlashRoomUserPanelInstructions(userId: Int, user: BaseUserEntity)
}
