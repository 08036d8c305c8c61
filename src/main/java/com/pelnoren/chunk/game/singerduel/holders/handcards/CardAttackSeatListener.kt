/*
 * Runs the attack effect that travels toward a seat. When its view transition starts, it loops the
 * attack video named by the seat-attack resource on the moving view. When the transition finishes,
 * it hands the card and target seat back to the hand card area. The area handles the rest of the
 * attack flow, and this listener keeps no state of its own.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.CardSkillAttackSeatResource
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.start
import com.mc.videokit.kit.widget.MCVideoEffectView

internal class CardAttackSeatListener(
        private val cardAttackView: MCVideoEffectView,
        private val attackSeatAnimationResource: CardSkillAttackSeatResource,
        private val area: SingerDuelHandCardsAreaHolder,
        private val card: SingerDuelCard,
        private val targetSeat: SingerDuelSeatEntity
): ViewTransitionAnimator.TransitionListenerAdapter() {

    override fun onTransitionStarted() {
        cardAttackView.setLoopCount(-1)
        val videoResourceUri =
                SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(attackSeatAnimationResource.resourceName)
        cardAttackView.start(videoResourceUri)
    }

    override fun onTransitionFinished() {
        // This runs only after the moving view has reached its target, so the area applies the
        // card's result to that seat once the effect arrives.
        area.processCardAttachViewTransitionAnimationFinished(card, targetSeat)
    }

}
