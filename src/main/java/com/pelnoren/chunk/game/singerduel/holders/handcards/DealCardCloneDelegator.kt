/*
 * For deal animations, builds the moving view as a new plain View in the original's context and
 * shows the card back image on it, so dealt cards travel face down.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.view.View
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

internal class DealCardCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator {

    override fun onCloneOriginalView(originalView: View): View {
        val clonedView = View(originalView.context)
        SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_img_card_back.webp",
                clonedView,
                false
        )
        return clonedView
    }

}
