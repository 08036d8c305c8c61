/*
 * Gives empty bodies for both box-listener callbacks, so subclasses override only the ones they
 * need.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener

abstract class SimpleVoiceChatBoxHolderListener: VoiceChatBoxHolderListener {
    override fun onAnimEnd() {

    }

    override fun onBrowserBottomDialogDismissed() {
    }
}
