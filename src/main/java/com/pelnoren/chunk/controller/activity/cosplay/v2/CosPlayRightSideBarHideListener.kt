/*
 * Listener for a hide animation: when it ends it clears flag 1 shl 2, which is 4 and so a
 * different bit from the 2 cleared on showing, and then removes the dress menu layout from view.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.View
import android.view.animation.Animation

class CosPlayRightSideBarHideListener(private val activity: CosPlayActivity,
                                      private val rightSideBar: CosPlayActivity.CosPlayRightSideBar) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        activity.removeFlag(1 shl 2)
        rightSideBar.dressMenuLayout.visibility = View.GONE

    }

    override fun onAnimationStart(animation: Animation) {
    }
}
