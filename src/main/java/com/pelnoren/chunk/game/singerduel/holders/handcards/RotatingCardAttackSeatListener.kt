/*
 * Like CardAttackSeatListener, it loops the attack video when the transition starts and reports
 * the card and target seat to the area when it finishes. It also spins the attack view one full
 * turn while the view moves.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.CardSkillAttackSeatResource
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.start
import com.mc.videokit.kit.widget.MCVideoEffectView

internal class RotatingCardAttackSeatListener(
        private val cardAttackView: MCVideoEffectView,
        private val attackSeatAnimationResource: CardSkillAttackSeatResource,
        private val area: SingerDuelHandCardsAreaHolder,
        private val card: SingerDuelCard,
        private val targetSeat: SingerDuelSeatEntity
): ViewTransitionAnimator.TransitionListenerAdapter() {

    /**
     * The rotation is read once, at construction, so the spin is relative to the angle the view
     * had then, not when the transition starts.
     */
    private val curRotation = cardAttackView.rotation

    override fun onTransitionStarted() {
        cardAttackView.setLoopCount(-1)
        val videoResourceUri =
                SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(attackSeatAnimationResource.resourceName)
        cardAttackView.start(videoResourceUri)
    }

    override fun onTransitionFraction(
            transitionFraction: Float,
            layoutFraction: Float,
            alphaFraction: Float
    ) {
        // A layoutFraction of 0 keeps the start angle and 1 adds 360 degrees. For example, a
        // fraction of 0.25 from a start of 10 gives 100.
        cardAttackView.rotation = curRotation + 360 * layoutFraction
    }

    override fun onTransitionFinished() {
        area.processCardAttachViewTransitionAnimationFinished(card, targetSeat)
    }

}
