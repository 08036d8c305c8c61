/*
 * Single-method callback that SharkBiteTitleHolder hands to its presenter when building it.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

interface SharkBiteTitleHolderListener {
    fun onInviteClicked()
}
