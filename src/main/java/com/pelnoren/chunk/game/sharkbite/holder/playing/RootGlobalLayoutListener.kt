/*
 * Waits for a layout pass in which the root view has a positive height, then stops listening and
 * runs the entrance animation.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.view.View
import android.view.ViewTreeObserver

internal class RootGlobalLayoutListener(private val rootView: View,
                                        private val animatorSetRunnable: PlayingAnimatorSetRunnable
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (rootView.height > 0) {
            // Removing itself first keeps later layout passes from starting the animation again.
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            animatorSetRunnable.run()
        }
    }

}
