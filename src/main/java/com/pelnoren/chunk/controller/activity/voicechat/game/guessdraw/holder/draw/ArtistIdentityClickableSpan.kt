/*
 * Handles taps on a span of text by opening a room member's user panel through the model's
 * subscriber, and draws the span without an underline.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.text.TextPaint
import android.view.View

import com.pelnoren.chunk.app.utils.ClickableSpanTag
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

class ArtistIdentityClickableSpan(private val guessDrawAreaModel: GuessDrawAreaModel) : ClickableSpanTag() {
    override fun onClick(widget: View) {
        val tag = this.getTag()
        // Taps on a span whose tag is not a member entity, including a null tag, do nothing.
        if (tag is VoiceChatRoomMemberEntity) {
            guessDrawAreaModel.mGuessDrawSubscriber?.onOpenUserPanelDialog(tag)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
