/*
 * Supplies a new, empty linked list of hand card holders on each call.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import java.util.LinkedList

object AttachedCardHoldersFactory : () -> LinkedList<SharkBiteHandCardHolder> {
    override fun invoke(): LinkedList<SharkBiteHandCardHolder> {
        return LinkedList()
    }

}
