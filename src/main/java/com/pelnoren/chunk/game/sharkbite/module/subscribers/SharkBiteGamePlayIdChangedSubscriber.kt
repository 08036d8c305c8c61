/*
 * Reports play id changes as a before and after pair; either may be null.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers

interface SharkBiteGamePlayIdChangedSubscriber {
    fun onGamePlayIdChanged(prePlayId: String?, postPlayId: String?)
}
