/*
 * Invoking this object returns a new, empty LinkedList for hand card holders on each call.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import java.util.LinkedList

internal object AttachedCardHoldersFactory : () -> LinkedList<SingerDuelHandCardHolder> {

    override operator fun invoke(): LinkedList<SingerDuelHandCardHolder> {
        return LinkedList()
    }

}
