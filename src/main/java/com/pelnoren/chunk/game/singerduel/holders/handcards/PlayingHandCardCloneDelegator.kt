/*
 * Makes a transition move the given hand card holder's root view itself rather than a copy of the
 * original view.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.view.View
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

internal class PlayingHandCardCloneDelegator(
        private val playingHandCardHolder: SingerDuelHandCardHolder
): ViewTransitionAnimator.ViewCloneDelegator {

    override fun onCloneOriginalView(originalView: View): View {
        // originalView is ignored.
        return playingHandCardHolder.root()
    }

}
