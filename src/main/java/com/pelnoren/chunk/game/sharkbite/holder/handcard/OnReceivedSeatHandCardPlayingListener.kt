/*
 * Reacts to the start and end of the transition that animates a played card, attaching a skill
 * effect whose kind depends on the card's type and on whether the target seat belongs to the local
 * user. Non-directional cards get their effect at transition start. At transition finish the hand
 * cards callback is notified first, then directional cards get an effect anchored on the target
 * seat's avatar. An effect is attached only when the location provider yields a view, so a missing
 * view skips that effect. A "never" card aimed at the local user also refreshes the hand card area
 * at finish.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteBeAttackedCardSkillHolder
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteDirectionalTypeCardSkillHolder
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteNeverCardSkillHolder
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteNotDirectionalTypeCardSkillHolder

class OnReceivedSeatHandCardPlayingListener(private val card: SharkBiteCard,
                                            private val targetSeat: SharkBiteSeatEntity?,
                                            private val holder: SharkBiteHandCardsAreaHolder,
                                            private val viewGroup: ViewGroup,
                                            private val cardPlayArea: View) :
        ViewTransitionAnimator.TransitionListenerAdapter() {

    /**
     * Directional cards do nothing here and are handled only in onTransitionFinished.
     */
    override fun onTransitionStarted() {
        if (!card.isDirectionalType()) {
            if (card.type() == "never") {
                // A null target seat yields false; otherwise the seat user's id, which may be null
                // when the seat has no user, is compared with the local user's id.
                val isTargetingSelf = targetSeat?.let {
                    it.user?.userId == SharkBiteConfig.User.provideSelfUserId()
                } ?: false
                if (isTargetingSelf) {
                    val view: View? = holder._locationProvider.provideCenterCardSkillAreaLocation()?.view
                    view?.let {
                        val layoutInflater = LayoutInflater.from(viewGroup.context)
                        SharkBiteNeverCardSkillHolder(card, layoutInflater,
                                viewGroup, it).attach()
                    }
                    // Returning here keeps a self-targeted "never" card from also getting the
                    // generic non-directional effect below, even when no center view was found; a
                    // "never" card aimed at another seat falls through to it.
                    return
                }
            }

            val view: View? = holder._locationProvider.provideNotDirectionalTypeCardSkillAreaLocation()?.view
            view?.let {
                val layoutInflater = LayoutInflater.from(viewGroup.context)
                SharkBiteNotDirectionalTypeCardSkillHolder(card, layoutInflater,
                        viewGroup, it).attach()
            }
        }
    }

    override fun onTransitionFinished() {
        // Runs for every card type and before any effect is attached.
        holder._handCardsCallback.onReceivedSelfAndOtherSeatPlayCardFinished(card)
        if (card.isDirectionalType()) {
            targetSeat?.let {
                val isTargetingSelf = it.user?.userId == SharkBiteConfig.User.provideSelfUserId()
                // Only a "trap" or "curse" aimed at the local user gets the be-attacked effect;
                // any other directional card, or one aimed at another seat, takes the else branch.
                if (isTargetingSelf &&
                        (card.type() == "trap" ||
                                card.type() == "curse")) {
                    val beAttackedView = holder._locationProvider.provideAvatarAreaLocation(it.seatIndex)?.view
                    // Since this branch admits only "trap" or "curse", the else case here always
                    // means "curse", which uses the center area while "trap" uses the top area.
                    val cardSkillView = when (card.type()) {
                        "trap" -> {
                            holder._locationProvider.provideTopCardSkillAreaLocation()?.view
                        }
                        else -> {
                            holder._locationProvider.provideCenterCardSkillAreaLocation()?.view
                        }
                    }

                    // Both anchors are required; if either is missing no effect is shown and there
                    // is no fallback to the plain directional effect.
                    if (beAttackedView != null && cardSkillView != null) {
                        val layoutInflater = LayoutInflater.from(viewGroup.context)
                        SharkBiteBeAttackedCardSkillHolder(card, layoutInflater, viewGroup,
                                cardSkillView, beAttackedView).attach()
                    }

                } else {
                    // The inner it is the avatar view, shadowing the seat; the effect receives
                    // both the card play area and this avatar view.
                    val view = holder._locationProvider.provideAvatarAreaLocation(it.seatIndex)?.view
                    view?.let {
                        val layoutInflater = LayoutInflater.from(viewGroup.context)
                        SharkBiteDirectionalTypeCardSkillHolder(card, layoutInflater,
                                viewGroup, cardPlayArea, it).attach()
                    }
                }
            }
        }
        // Checked for directional and non-directional cards alike, after any effect above; with a
        // null target seat no refresh happens.
        if (card.type() == "never") {
            val isTargetingSelf = targetSeat?.let {
                it.user?.userId == SharkBiteConfig.User.provideSelfUserId()
            } ?: false
            if (isTargetingSelf) {
                // Passes whether any card holders are attached, treats a null elimination flag as
                // not eliminated, and forwards the out-player data, all read at finish time.
                holder.refreshHandCardArea(holder._attachedCardHolders.isNotEmpty(),
                        holder._isEliminated == true, holder._outPlayerData)
            }
        }
    }

}
