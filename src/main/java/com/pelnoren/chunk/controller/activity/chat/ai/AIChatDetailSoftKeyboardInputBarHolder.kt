/*
 * Connects the chat screen's EditText and prebuilt input bar to SoftKeyboardInputBarHolder, with
 * no quick, emoji or extension fragments and input bar type 0. It asks the activity to refresh its
 * scroll-to-bottom flag both when the keyboard is about to open and after it closes. When ai2 is
 * true, it also pads the given state view by the keyboard height and removes that padding on
 * close.
 */
package com.pelnoren.chunk.controller.activity.chat.ai

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder

import java.lang.ref.WeakReference

class AIChatDetailSoftKeyboardInputBarHolder(aiChatDetailActivity: AIChatDetailActivity, private val inputView: EditText, private val inputBar: View, private val aiChatDetailActivity_nsfl_state: View, private val ai2: Boolean) : SoftKeyboardInputBarHolder() {
    /**
     * A weak reference, so the holder does not keep the activity alive; once the activity is
     * collected, the refresh calls are skipped.
     */
    private var aiChatDetailActivityRef: WeakReference<AIChatDetailActivity>? = null

    init {
        this.aiChatDetailActivityRef = WeakReference(aiChatDetailActivity)
    }

    override fun onUpdateSoftKeyboardHeight(holderContentView: View, softKeyboardHeight: Int, inputBarHeight: Int) {
        if (ai2) {
            // Keyboard height becomes bottom padding; for example, an 800 px keyboard gives 800
            // px, and the other three sides are forced to 0.
            aiChatDetailActivity_nsfl_state.setPadding(0, 0, 0, softKeyboardHeight)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?): View? {
        return inputBar
    }

    override fun provideQuickInputFragment(): Fragment? {
        return null
    }

    override fun provideEmojiInputFragment(): Fragment? {
        return null
    }

    override fun provideExtInputFragment(): Fragment? {
        return null
    }

    override fun releaseQuickInputFragment(fragment: Fragment) = Unit

    override fun releaseEmojiInputFragment(fragment: Fragment) = Unit

    override fun releaseExtInputFragment(fragment: Fragment) = Unit

    override fun provideInputBarType(): Int {
        return 0
    }

    override fun onSoftKeyBoardWillOpen(inputType: Int): View? {
        val aiChatDetailActivity = aiChatDetailActivityRef?.get()
        aiChatDetailActivity?.refreshShouldScrollToBottomWhileSomeInputOpened()
        return inputView
    }

    override fun onSoftKeyboardClosed() {
        if (ai2) {
            aiChatDetailActivity_nsfl_state.setPadding(0, 0, 0, 0)
        }
        val aiChatDetailActivity = aiChatDetailActivityRef?.get()
        aiChatDetailActivity?.refreshShouldScrollToBottomWhileSomeInputOpened()
    }
}
