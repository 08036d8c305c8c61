/*
 * Reacts to the end of a card's skill video. On finish it detaches the skill view from its parent
 * and asks the area to play the attack animator, which may be null. On cancel it only detaches the
 * view, so no attack plays.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.view.ViewGroup
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.mc.videokit.kit.widget.MCVideoEffectView

internal class CardSkillEffectListener(
        private val cardSkillView: MCVideoEffectView,
        private val area: SingerDuelHandCardsAreaHolder,
        private val cardAttackAnimator: ViewTransitionAnimator?
):MCVideoEffectView.VideoEffectListener{

    override fun onEffectStarted() {
        // Do nothing
    }

    override fun onEffectFinished() {
        (cardSkillView.parent as? ViewGroup)?.removeView(cardSkillView)
        area.playViewTransitionAnimator(cardAttackAnimator)
    }

    override fun onEffectRepeated() {
        // Do nothing
    }

    override fun onEffectCanceled() {
        (cardSkillView.parent as? ViewGroup)?.removeView(cardSkillView)
    }

}
