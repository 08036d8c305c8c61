/*
 * Before the first frame, moves the view one content width left of its layout position and makes
 * it visible.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class VoiceChatRoomChatPopupShowAnimListener(
    private val view: View,
    private val contentWidth: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.translationX = -contentWidth.toFloat()
        view.visibility = View.VISIBLE
    }
}
