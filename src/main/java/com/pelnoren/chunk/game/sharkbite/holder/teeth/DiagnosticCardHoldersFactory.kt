/*
 * Returns a new, empty LinkedList of hand-card holders on every invoke, for use wherever a
 * no-argument list factory is expected.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder

import java.util.LinkedList

internal object DiagnosticCardHoldersFactory : Function0<LinkedList<SharkBiteHandCardHolder>> {

    override fun invoke(): LinkedList<SharkBiteHandCardHolder> {
        return LinkedList()
    }

}
