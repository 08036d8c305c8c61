/*
 * Handles the animation of a played card that has a skill effect. At the start it plays a sound
 * chosen by the card's type. At the end it adds the skill video view to the given container,
 * starts the skill video and fades the played hand card out. The skill view's
 * CardSkillEffectListener removes the view when the video ends and then runs the optional attack
 * animator. The order is therefore: card animation, then skill video, then attack.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.view.ViewGroup
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.chunk.start
import com.mc.videokit.kit.widget.MCVideoEffectView

internal class CardSkillAnimatorListener(
        private val card: SingerDuelCard,
        private val area: SingerDuelHandCardsAreaHolder,
        private val cardSkillView: MCVideoEffectView,
        private val viewGroup: ViewGroup,
        private val cardSkillWidth: Int,
        private val cardSkillHeight: Int,
        private val fadeOutHandCardHolder: SingerDuelHandCardHolder,
        private val cardAttackAnimator: ViewTransitionAnimator?
): ViewTransitionAnimator.AnimatorListenerAdapter() {

    override fun onAnimationStart(animator: ViewTransitionAnimator) {
        // 按卡牌类型播放对应音效
        when(card.type()){
            100000 -> {
                SingerDuelGameModule.soundPool()?.playEffect(25)
            }
            200000 -> {
                SingerDuelGameModule.soundPool()?.playEffect(26)
            }
            300000 -> {
                SingerDuelGameModule.soundPool()?.playEffect(27)
            }
            400000 -> {
                SingerDuelGameModule.soundPool()?.playEffect(28)
            }
            500000 -> {
                SingerDuelGameModule.soundPool()?.playEffect(29)
            }
            600000 -> {
                SingerDuelGameModule.soundPool()?.playEffect(30)
            }
            700000 -> {
                SingerDuelGameModule.soundPool()?.playEffect(38)
            }
        }
    }

    override fun onAnimationEnd(animator: ViewTransitionAnimator) {
        // With no activity, nothing below runs, so the skill video, the fade-out and the attack
        // chained through CardSkillEffectListener are all skipped.
        if (null != area.activity){
            // The listener is set before the video starts, so the finish callback is in place to
            // remove the view and start the attack.
            cardSkillView.setListener(CardSkillEffectListener(cardSkillView, area, cardAttackAnimator))
            viewGroup.addView(cardSkillView, cardSkillWidth, cardSkillHeight)
            val videoResourceUri =
                    SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(card.skillAnimationResourceName()!!)
            cardSkillView.start(videoResourceUri)
            SingerDuelConfig.Animation.Card.buildHandCardsFadeoutWithSkillAnimation(
                    fadeOutHandCardHolder.root(),
                    HandCardToPlayCardAreaAnimationListener(fadeOutHandCardHolder, area)
            ).start()
        }
    }

}
