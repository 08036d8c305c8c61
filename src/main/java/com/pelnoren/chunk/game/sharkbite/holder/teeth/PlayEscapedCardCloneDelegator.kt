/*
 * Answers a transition's clone request with the root of a prepared hand-card holder and ignores
 * the original view, so the transition moves that holder's view instead.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import android.view.View

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder

internal class PlayEscapedCardCloneDelegator(private val handCardHolderClone: SharkBiteHandCardHolder): ViewTransitionAnimator.ViewCloneDelegator {
    override fun onCloneOriginalView(originalView: View): View {
        return handCardHolderClone.root()
    }
}
