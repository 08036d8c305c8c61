/*
 * One-shot layout listener that starts feeding queued broadcast messages once the marquee view has
 * been laid out.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.view.ViewTreeObserver

import com.pelnoren.chunk.app.widget.textview.MarqueeTextView

internal class VoiceChatRoomChatEnqueueBroadcastListener(
    private val view: MarqueeTextView,
    private val fragment: VoiceChatRoomChatFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Unregistering first makes this run for one layout pass only.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        fragment.enqueueBroadcastMessage(fragment._broadcastNewestMessages.poll())
    }

}
