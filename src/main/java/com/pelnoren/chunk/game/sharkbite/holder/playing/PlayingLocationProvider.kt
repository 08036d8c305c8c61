/*
 * Supplies the anchors that card and skill animations use, each one a ViewLocationProvider built
 * on a view of the playing holder. Seat-based lookups search the top area's seat members for the
 * one bound to the requested seat index. They return null when there is no top area or no member
 * matches. The other methods wrap fixed holder views.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.game.sharkbite.holder.SharkBiteGameLocationProvider

internal class PlayingLocationProvider(private val holder: SharkBitePlayingHolder) : SharkBiteGameLocationProvider {

    override fun provideSeatHandCardsLocation(seatIndex: Int): ViewLocationProvider? {
        // The filter keeps every member whose bound seat index equals seatIndex, and getOrNull(0)
        // takes the first. Null members or members without a bound seat never match. For seat 2,
        // with members bound to 0, 2 and 3, the second member's seat author view is used.
        val layout = holder._topAreaHolder?.seatMembers()?.filter { seatIndex == it?.provideBindSeat()?.seatIndex }?.getOrNull(0)
        return layout?.let { ViewLocationProvider(it.provideSeatAuthor()) }
    }

    override fun provideDealDeckViewLocation(): ViewLocationProvider {
        return holder.sharkBitePlayingHolder_s_dealDeck.let { ViewLocationProvider(it) }
    }

    override fun provideCardPlayAreaLocation(): ViewLocationProvider {
        return holder.sharkBitePlayingHolder_cl_playingCardArea.let { ViewLocationProvider(it) }
    }

    override fun provideAvatarAreaLocation(seatIndex: Int): ViewLocationProvider? {
        val layout = holder._topAreaHolder?.seatMembers()?.filter { seatIndex == it?.provideBindSeat()?.seatIndex }?.getOrNull(0)
        // Same seat search as above, but the matched member builds the avatar location itself from
        // the seat index.
        return layout?.provideSeatAvatarLocationProvider(seatIndex)
    }

    override fun provideNotDirectionalTypeCardSkillAreaLocation(): ViewLocationProvider {
        // Non-directional and center card skills both use the playing center view as their anchor.
        return holder.sharkBitePlayingHolder_s_playingCenter.let { ViewLocationProvider(it) }
    }

    override fun provideCenterCardSkillAreaLocation(): ViewLocationProvider {
        return holder.sharkBitePlayingHolder_s_playingCenter.let { ViewLocationProvider(it) }
    }

    override fun provideTopCardSkillAreaLocation(): ViewLocationProvider {
        return holder._topCardSkillAnchor.let { ViewLocationProvider(it) }
    }

    override fun provideSwappedHandCardsLocation(): ViewLocationProvider {
        // Each swap case (swapped, be-swapped, one-side-empty) reads its own holder field as its
        // anchor.
        return holder.sharkBitePlayingHolder_s_swappedHandCardsAnchor.let { ViewLocationProvider(it) }
    }

    override fun provideBeSwappedHandCardsLocation(): ViewLocationProvider {
        return holder.sharkBitePlayingHolder_s_beSwappedHandCardsAnchor.let { ViewLocationProvider(it) }
    }

    override fun provideOneSideEmptySwapHandCardsLocation(): ViewLocationProvider {
        return holder.sharkBitePlayingHolder_s_oneSideEmptySwapHandCardsAnchor.let { ViewLocationProvider(it) }
    }
}
