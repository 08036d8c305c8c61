/*
 * Chains animations on the box lid: once the animation it listens to ends, it starts the stored
 * down set on mBoxLid, and it does nothing on start or repeat.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.animation.Animation
import android.view.animation.AnimationSet

class CosPlayTopUIHolderBoxLidDownListener(private val uiHolder: CosPlayActivity.CosPlayTopUIHolder,
                                           private val animationSetDown: AnimationSet):Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        uiHolder.mBoxLid.startAnimation(animationSetDown)
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
