/*
 * Listener for the tab slide animator. isHide decides whether it hides or shows the dress tab
 * layout and which arrow icon it sets when the animation finishes.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.animation.Animator
import android.view.View

import com.pelnoren.party.R

class CosPlayRightSideBarTabAnimatorListener(private val isHide: Boolean,
                                             private val rightSideBar: CosPlayActivity.CosPlayRightSideBar,
                                             private val activity: CosPlayActivity) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {
    }

    /**
     * Flags 8 and 16 are both cleared whichever direction ran, before the views change.
     */
    override fun onAnimationEnd(animation: Animator) {
        activity.removeFlag(8)
        activity.removeFlag(16)
        if (isHide) {
            rightSideBar.dressTabLayout.visibility = View.INVISIBLE
            rightSideBar.arrowBtn.setImageResource(R.drawable.avatar_change_unfold)
        } else {
            rightSideBar.arrowBtn.setImageResource(R.drawable.avatar_change_collapse)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    /**
     * Showing makes the tabs visible at the start so they animate in, while hiding waits for the
     * end to make them invisible.
     */
    override fun onAnimationStart(animation: Animator) {
        if (!isHide) {
            rightSideBar.dressTabLayout.visibility = View.VISIBLE
        }
    }
}
