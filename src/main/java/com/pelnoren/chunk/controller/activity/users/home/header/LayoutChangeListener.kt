package com.pelnoren.chunk.controller.activity.users.home.header

import android.view.View
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView

/**
 * Starts the header's flip once the view has been laid out, since the pivot is taken from its
 * size. It removes itself when the view has a nonzero size, so later layouts do not restart it.
 */
internal class LayoutChangeListener(
    private val view: AutoHeightDefaultAnimationView,
    private val manager: UserHomeHeaderManager,
    private val delayTime: Long
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (right - left > 0 && bottom - top > 0) {
            view.removeOnLayoutChangeListener(this)
            manager.startDelayedAnimation(view, manager, delayTime)
        }
    }
}
