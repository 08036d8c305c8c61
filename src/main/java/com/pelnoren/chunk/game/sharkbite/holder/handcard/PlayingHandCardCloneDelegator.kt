/*
 * Answers every clone request with the root view of the playing hand card holder given at
 * construction, ignoring the original view.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

class PlayingHandCardCloneDelegator(private val playingHandCardHolder: SharkBiteHandCardHolder) :
    ViewTransitionAnimator.ViewCloneDelegator {

    override fun onCloneOriginalView(originalView: View): View {
        return playingHandCardHolder.root()
    }

}
