/*
 * Answers every clone request with the hand card view supplied at construction, ignoring the
 * passed original.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

class AddCardCloneDelegator(private val handCardView: View) : ViewTransitionAnimator.ViewCloneDelegator {

    override fun onCloneOriginalView(originalView: View): View {
        return handCardView
    }

}
