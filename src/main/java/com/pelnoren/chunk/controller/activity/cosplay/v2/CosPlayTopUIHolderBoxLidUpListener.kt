/*
 * When the animation it listens to ends, posts a task on mBoxLid that starts the stored up set
 * 3000 ms later, so the lid pauses between movements.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.animation.Animation
import android.view.animation.AnimationSet

class CosPlayTopUIHolderBoxLidUpListener(private val uiHolder: CosPlayActivity.CosPlayTopUIHolder,
                                         private val animationSetUp: AnimationSet):Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        uiHolder.mBoxLid.postDelayed({
            uiHolder.mBoxLid.startAnimation(animationSetUp)
        }, 3000L)
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
