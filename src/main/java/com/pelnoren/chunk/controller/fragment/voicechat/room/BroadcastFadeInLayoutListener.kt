/*
 * Waits for the content frame's first global layout, unregisters itself so it runs only once, then
 * asks the fragment to start the broadcast fade-in.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.view.ViewTreeObserver
import android.widget.FrameLayout

class BroadcastFadeInLayoutListener
constructor(private val content: FrameLayout, private val fragment: VoiceChatRoomChatFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // 防止重复调用
        content.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // 开始渐显动画
        fragment.playBroadcastFadeInAnimator()
    }

}
