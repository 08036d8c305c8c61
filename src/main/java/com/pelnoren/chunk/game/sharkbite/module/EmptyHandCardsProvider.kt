/*
 * Returns a newly built empty card array each time it is invoked.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard

internal object EmptyHandCardsProvider: () -> Array<SharkBiteCard> {

    override fun invoke(): Array<SharkBiteCard> = arrayOf()

}
