package com.pelnoren.chunk.controller.activity.users.home.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.pelnoren.party.R

/**
 * One pass of the header's endless flip. When the flip to localAnimationId ends, the collect or
 * fill-up label pops in; 3000 ms later the header flips back to the yacht Lottie (the label hides
 * as it starts) and, when that ends, the manager starts the next pass after 3000 ms. The loop stops
 * when the manager's current listener is replaced or cleared.
 */
internal class OverturnLoopListener(
    private val localAnimationId: Int,
    private val manager: UserHomeHeaderManager,
    private val yachtLevelForLottieResource: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val label = manager.mTvUserPageCollectOrFillUp
        // -41 is the id used when the yacht info is set: it shows the fill-up label.
        label?.text = label?.context?.getString(if (localAnimationId == -41) R.string.user_home_page_fill_up else R.string.user_home_page_collect)
        label?.visibility = View.VISIBLE
        manager.startYachtInformationAnimation(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Cleared first: ending the running set must not re-enter this chain.
                manager.currentAnimationListener = null
                manager.startOverturnToBackgroundAnimation(yachtLevelForLottieResource, object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        manager.mTvUserPageCollectOrFillUp?.visibility = View.GONE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        manager.onLoopOverturnAnimation(manager, localAnimationId, yachtLevelForLottieResource, 3000)
                    }
                }, 3000)
            }
        })
    }
}
