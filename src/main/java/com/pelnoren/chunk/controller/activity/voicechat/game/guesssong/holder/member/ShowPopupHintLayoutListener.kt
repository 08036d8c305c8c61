/*
 * Acts as a one-shot layout listener. After the next global layout it unregisters itself, then
 * shows the holder's answered-subject hint only if the soft keyboard is closed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.view.View
import android.view.ViewTreeObserver

class ShowPopupHintLayoutListener(
    private val view: View,
    private val memberAreaHolder: GuessSongMemberAreaHolder
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.viewTreeObserver?.removeGlobalOnLayoutListener(this)
        if (!memberAreaHolder.mActivitySoftKeyboardInputTypeProvider.isSoftKeyboardOpened()) {
            memberAreaHolder.mAnsweredSingleSubjectHint?.show()
        }
    }
}
