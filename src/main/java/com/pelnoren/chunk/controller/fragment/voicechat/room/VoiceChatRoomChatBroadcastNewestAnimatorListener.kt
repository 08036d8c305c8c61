/*
 * Runs when a newest-broadcast switch animation ends. It detaches itself, scrolls only the visible
 * text view, and pulls the next queued message.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class VoiceChatRoomChatBroadcastNewestAnimatorListener(
    private val fragment: VoiceChatRoomChatFragment
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // Removing the listeners keeps a finished animator from firing this handler again if it is
        // restarted.
        animation.removeAllListeners()
        // The reference is cleared only for the fragment's current animator, so a newer animator
        // started meanwhile is kept.
        if (animation == fragment._broadcastNewestMessageAnimator) {
            fragment._broadcastNewestMessageAnimator = null
        }
        when (fragment._curBroadcastNewestMessageView) {
            fragment.voiceChatRoomChatFragment_tv_broadcastNewestMessage1 -> {
                fragment.voiceChatRoomChatFragment_tv_broadcastNewestMessage1?.startMarquee()
                fragment.voiceChatRoomChatFragment_tv_broadcastNewestMessage2?.stopMarquee()
            }
            fragment.voiceChatRoomChatFragment_tv_broadcastNewestMessage2 -> {
                fragment.voiceChatRoomChatFragment_tv_broadcastNewestMessage2?.startMarquee()
                fragment.voiceChatRoomChatFragment_tv_broadcastNewestMessage1?.stopMarquee()
            }
        }
        // poll returns null on an empty queue, and that null is passed on unchanged.
        fragment.enqueueBroadcastMessage(fragment._broadcastNewestMessages.poll())
    }

}
