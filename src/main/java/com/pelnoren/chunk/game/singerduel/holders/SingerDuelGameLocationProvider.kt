/*
 * Supplies `ViewLocationProvider` handles for game areas, decks, seat hands and individual hand
 * cards. Every return is nullable, so callers must handle absent locations.
 */
package com.pelnoren.chunk.game.singerduel.holders

import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider

interface SingerDuelGameLocationProvider {

    fun provideCardPlayAreaLocation(): ViewLocationProvider?
    fun provideExamineCardPlayAreaLocation(): ViewLocationProvider?
    fun provideDealDeckViewLocation(): ViewLocationProvider?
    fun provideDiscardDeckLocation(): ViewLocationProvider?
    fun provideSeatHandCardsLocation(seatIndex: Int): ViewLocationProvider?
    fun provideSelfHandCardLocation(handCardId: Int): ViewLocationProvider?

}
