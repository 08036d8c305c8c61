/*
 * Forwards links clicked in the marquee broadcast text to the fragment's callback, and does
 * nothing when no callback is set.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import com.pelnoren.chunk.app.widget.textview.MarqueeTextView

internal class VoiceChatRoomChatBroadcastMessageLinkListener(
    private val fragment: VoiceChatRoomChatFragment
) : MarqueeTextView.OnLinkClickedListener {

    override fun onLinkClicked(link: String) {
        fragment._callback?.onMessageLinkClicked(link)
    }

}
