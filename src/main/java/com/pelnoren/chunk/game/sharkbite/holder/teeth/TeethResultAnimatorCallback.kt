/*
 * After the shark model's tooth-push animation finishes, animates the extracted card out of the
 * shark into the card area. It then moves the card into the hand slot that the holder's callback
 * returns, and finally asks the presenter for the next teeth result. Two hand-card holders take
 * part: a clone rides the first transition, while the real holder waits hidden in the card area
 * until that transition ends. Each early exit here and each end branch of the listeners calls
 * runNextTeethResult, so missing or unmeasured views skip the animation without stalling the
 * result queue.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import android.view.View

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController

internal class TeethResultAnimatorCallback(private val extractToothResult: SharkBiteTeethResultEntity, private val teethHolder: SharkBitePressTeethHolder) : SharkBiteGameSharkModelController.SharkModelPushToothAnimatorCallback() {
    override fun onAnimatorFinished() {
        val card = extractToothResult.card
        val cardType = card?.cardType
        // A card with no type gives a null showCard, which is still bound and animated; only
        // missing or unmeasured views end the sequence early.
        val showCard: SharkBiteCard? = if (card != null && cardType != null) {
            SharkBiteCard.buildCard(card.cardId, cardType)
        } else null
        val container = teethHolder.container
        val sharkView = teethHolder.sharkBitePressTeeth_v_sharkAuthor
        val cardContainer = teethHolder.sharkBitePressTeeth_cl_cardView
        // A zero width or height means the view has not been laid out yet, so the transitions are
        // skipped.
        if (container == null || cardContainer == null || container.width <= 0 || container.height <= 0 || sharkView == null || sharkView.width <= 0 || sharkView.height <= 0) {
            teethHolder.mPresenter.runNextTeethResult()
            return
        }
        // Two distinct holders are needed: one stays in the card area, and the other's root
        // becomes the moving clone.
        val cardHolder = teethHolder.provideHandCardHolder()
        val holderClone = teethHolder.provideHandCardHolder()
        // Returning here still calls runNextTeethResult so the queue moves on.
        if (holderClone == null || cardHolder == null) {
            teethHolder.mPresenter.runNextTeethResult()
            return
        }
        cardHolder.bindCard(showCard)
        cardHolder.attach(teethHolder.getCardViewParentHeight(), -1)
        cardHolder.setShowVisible(false)
        holderClone.bindCard(showCard)
        // The clone is only sized to the same parent height, not attached; the transition places
        // its root.
        holderClone.preInitSize(teethHolder.getCardViewParentHeight())
        val animatorBuilder = ViewTransitionAnimator.Builder(container)
        val transition0 = SharkBiteConfig.Animation.Card.buildPressTeethAddCardBeforeTransition(sharkView, cardContainer,
                object : ViewTransitionAnimator.ViewCloneDelegator {
                    override fun onCloneOriginalView(originalView: View): View {
                        return holderClone.root()
                    }
                })
        animatorBuilder.appendTransition(transition0)
        val animator1 = animatorBuilder.build()
        animator1.addListener(object : ViewTransitionAnimator.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: ViewTransitionAnimator) {
                // Listeners are removed first so that a later end event cannot replay this chain.
                animation.removeAllListeners()
                cardHolder.setShowVisible(true)
                teethHolder.playCardBgLightAnim()
                // With no callback, no matching holder or an unmeasured slot, the else branch
                // advances the queue without a second flight.
                val lastCard = teethHolder.callback?.privateLastHandCardHolder(showCard)
                val lastCardView = lastCard?.root()
                val location = if (lastCardView == null) null else ViewLocationProvider(lastCardView).view
                if (lastCard != null && location != null && location.width > 0 && location.height > 0) {
                    val animatorBuilder = ViewTransitionAnimator.Builder(container)
                    val transition = SharkBiteConfig.Animation.Card.buildPressTeethAddCardAfterTransition(cardHolder.root(), location)
                    animatorBuilder.appendTransition(transition)
                    val animator = animatorBuilder.build()
                    animator.addListener(object : ViewTransitionAnimator.AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: ViewTransitionAnimator) {
                            animation.removeAllListeners()
                            // The hand slot is revealed only after the card lands there, so the
                            // card is not shown twice during the flight.
                            lastCard.setShowVisible(true)
                            teethHolder.mPresenter.runNextTeethResult()
                        }
                    })
                    animator.start(SharkBiteConfig.Animation.Card.PRESS_TOOTH_ADD_CARD_KEEP_DURATION)
                } else {
                    teethHolder.mPresenter.runNextTeethResult()
                    // The slot is still revealed when there is no flight, so the card does not
                    // stay hidden.
                    lastCard?.setShowVisible(true)
                }
            }
        })
        animator1.start()

    }
}
