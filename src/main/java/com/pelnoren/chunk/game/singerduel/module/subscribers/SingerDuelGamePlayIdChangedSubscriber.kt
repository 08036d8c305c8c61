/*
 * Reports a switch of the game's play id with its old and new values, either of which may be null.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

interface SingerDuelGamePlayIdChangedSubscriber {
    fun onSingerDuelGamePlayIdChanged(prePlayId: String?, postPlayId: String?)
}
