/*
 * Animation listener that makes the dress menu layout visible when its animation begins, so the
 * motion can be seen, and clears flag 2 on the activity when the animation ends.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.view.View
import android.view.animation.Animation

class CosPlayRightSideBarDressRecyclerViewTransListener(private val rightSideBar: CosPlayActivity.CosPlayRightSideBar,
                                                        private val activity: CosPlayActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        rightSideBar.dressMenuLayout.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        activity.removeFlag(2)
    }
}
