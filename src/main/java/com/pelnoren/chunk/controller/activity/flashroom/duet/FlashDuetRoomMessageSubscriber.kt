/*
 * Passes room chat messages straight to the view. Emote messages are forwarded only when sent by
 * the anchor or the deputy, marked with whether the sender sits in the same role slot as the local
 * user.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig

class FlashDuetRoomMessageSubscriber(
    private val presenter: FlashDuetRoomPresenter
) : FlashDuetRoomContract.IModel.ChatMessageSubscriber {

    override fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>) {
        presenter.mView.onReceivedGroupChatMessage(message)
    }

    override fun onReceivedEmoteMsg(message: VoiceRoomChatEmoteMessage?) {
        val information = presenter.mModel?.provideConsole()?.information()
        // A null message or a missing console or information drops the emote silently.
        message ?: return
        information ?: return

        val userId = message.userId
        // Emotes from anyone other than the two room participants are ignored.
        if (information.provideAnchor()?.userId == userId
            || information.provideDeputy()?.userId == userId) {

            val isSelfAnchor =
                information.provideIdentity() == FlashDuetRoomConfig.Identity.Anchor
            // The flag is true when the sender holds the local user's role. With self as anchor,
            // anchor 3 and sender 3, it is true; with self as deputy, it is true only if the
            // deputy sent it.
            val isFromAnchor = if (isSelfAnchor) {
                information.provideAnchor()?.userId == userId
            } else {
                information.provideDeputy()?.userId == userId
            }
            presenter.mView.onReceivedEmoteMsg(isFromAnchor, message, presenter.callback)
        }
    }
}
