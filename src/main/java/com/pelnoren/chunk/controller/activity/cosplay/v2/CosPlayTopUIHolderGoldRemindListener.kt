/*
 * Repeats the gold reminder rotation with a 4000 ms gap after each run ends.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.animation.Animation

class CosPlayTopUIHolderGoldRemindListener(private val uiHolder: CosPlayActivity.CosPlayTopUIHolder):Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // The repeat is scheduled only while mGoldRemind still has an animation attached, and it
        // is skipped if mGoldRotateAnimation is null when the delay passes.
        if (uiHolder.mGoldRemind.animation != null) {
            uiHolder.mGoldRemind.postDelayed({
                uiHolder.mGoldRotateAnimation?.let { uiHolder.mGoldRemind.startAnimation(it) }
            }, 4000L)
        }
    }

    override fun onAnimationStart(animation: Animation) {
    }

}
