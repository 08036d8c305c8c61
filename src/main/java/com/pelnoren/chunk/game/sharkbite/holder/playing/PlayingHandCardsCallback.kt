/*
 * Reacts to hand card events. Selecting a card fades the description text in, clearing the
 * selection fades it out, and a finished card play shows that card in the playing area. The fade
 * state lives in two holder fields, one for each direction. Starting either fade ends and clears
 * the other.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.animation.ObjectAnimator
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardsAreaHolder

internal class PlayingHandCardsCallback(private val holder: SharkBitePlayingHolder) : SharkBiteHandCardsAreaHolder.HandCardsCallback {

    override fun onSelectCard(selectCard: SharkBiteCard?) {
        holder.sharkBitePlayingHolder_tv_cardDesc?.let {
            var animator: ObjectAnimator? = null
            if (selectCard != null) {
                // The text is set even when a fade-in already exists, so moving from one selected
                // card to another only swaps the text without replaying the fade.
                it.setText(selectCard.descRes())
                if (holder._selectingCardDescFadeInAnimation != null) {
                    return
                }

                val pre = holder._selectingCardDescFadeOutAnimation
                if (pre != null) {
                    // Listeners are removed before end(), so the fade-out's end listener cannot
                    // set the view to GONE just as the fade-in begins.
                    pre.removeAllListeners()
                    if (pre.isRunning) {
                        pre.end()
                    }
                }
                holder._selectingCardDescFadeOutAnimation = null
                animator = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f).apply {
                    addListener(CardDescFadeInListener(it))

                    duration = 200
                    start()
                }
                holder._selectingCardDescFadeInAnimation = animator
            } else {
                // A clear while a fade-out exists does nothing, so repeated null selections don't
                // restart it.
                if (holder._selectingCardDescFadeOutAnimation != null) {
                    return
                }

                val pre = holder._selectingCardDescFadeInAnimation
                if (pre != null) {
                    // Ending a running fade-in snaps alpha to 1 before the new fade-out animates
                    // from 1 down to 0.
                    pre.removeAllListeners()
                    if (pre.isRunning) {
                        pre.end()
                    }
                }
                holder._selectingCardDescFadeInAnimation = null
                animator = ObjectAnimator.ofFloat(it, "alpha", 1f, 0f).apply {
                    addListener(CardDescFadeOutListener(it))

                    duration = 200
                    start()
                }
                holder._selectingCardDescFadeOutAnimation = animator
            }
        }
    }

    /**
     * Does nothing when the holder has no playing card area.
     */
    override fun onReceivedSelfAndOtherSeatPlayCardFinished(card: SharkBiteCard) {
        holder._playingCardAreaHolder?.let {
            it.bindCard(card)
            it.attachToConstraintContainer(0)
            it.setShowVisible(true)
        }
    }

}
