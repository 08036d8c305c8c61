/*
 * Drives the skill effects for a card the local user plays, hooked to the start and end of that
 * card's transition. Non-directional cards get their effect at start, in the center skill area for
 * "never" and in the non-directional area otherwise. At finish the hand cards callback is notified
 * first, then a directional card gets its effect on the target seat's avatar. The hand card area
 * is then refreshed for every card type except "swap".
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteDirectionalTypeCardSkillHolder
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteNeverCardSkillHolder
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteNotDirectionalTypeCardSkillHolder

class SelfHandCardPlayingListener(
    private val card: SharkBiteCard,
    private val holder: SharkBiteHandCardsAreaHolder,
    private val viewGroup: ViewGroup,
    private val targetSeat: SharkBiteSeatEntity?,
    private val cardPlayArea: View
) : ViewTransitionAnimator.TransitionListenerAdapter() {

    override fun onTransitionStarted() {
        if (!card.isDirectionalType()) {
            // Unlike the received-card listener, a "never" played by the local user always uses
            // the center area, whoever the target is.
            if (card.type() == "never") {
                holder._locationProvider.provideCenterCardSkillAreaLocation()?.view?.let {
                    val layoutInflater = LayoutInflater.from(viewGroup.context)
                    SharkBiteNeverCardSkillHolder(
                        card,
                        layoutInflater,
                        viewGroup,
                        it
                    ).attach()
                }
            } else {

                holder._locationProvider.provideNotDirectionalTypeCardSkillAreaLocation()?.view?.let {
                    val layoutInflater = LayoutInflater.from(viewGroup.context)
                    SharkBiteNotDirectionalTypeCardSkillHolder(
                        card,
                        layoutInflater,
                        viewGroup,
                        it
                    ).attach()
                }
            }
        }
    }

    override fun onTransitionFinished() {
        // Runs for every card type, before any directional effect is attached.
        holder._handCardsCallback.onReceivedSelfAndOtherSeatPlayCardFinished(card)
        // Without a target seat a directional card shows no effect, though the callback and
        // refresh still run.
        targetSeat?.let {
            if (card.isDirectionalType()) {
                holder._locationProvider.provideAvatarAreaLocation(it.seatIndex)?.view?.let {
                    val layoutInflater = LayoutInflater.from(viewGroup.context)
                    SharkBiteDirectionalTypeCardSkillHolder(
                        card,
                        layoutInflater,
                        viewGroup,
                        cardPlayArea,
                        it
                    ).attach()
                }
            }
        }
        // Here the refresh does not depend on the target seat; only the "swap" type skips it.
        if (card.type() != "swap") {
            holder.refreshHandCardArea(
                holder._attachedCardHolders.isNotEmpty(),
                holder._isEliminated == true,
                holder._outPlayerData
            )
        }
    }

}
