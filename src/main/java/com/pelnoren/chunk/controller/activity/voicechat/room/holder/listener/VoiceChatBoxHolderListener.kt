/*
 * Callbacks for a voice-chat box holder: its animation ending and its browser bottom dialog being
 * dismissed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener

interface VoiceChatBoxHolderListener {
    fun onAnimEnd()
    fun onBrowserBottomDialogDismissed()

}
