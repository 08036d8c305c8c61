/*
 * Answers each clone request by building a new plain view in the original view's context, with the
 * card back image as its background, instead of reusing the original view.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig

class DealCardToSeatViewCloneDelegator : ViewTransitionAnimator.ViewCloneDelegator {

    override fun onCloneOriginalView(originalView: View): View {
        val view = View(originalView.context)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_back.webp", view, false)
        return view
    }

}
