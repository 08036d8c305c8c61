/*
 * Sets the view to GONE once its hide animation ends, so it no longer takes up layout space.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class VoiceChatRoomChatPopupHideAnimListener(
    private val view: View
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }

}
