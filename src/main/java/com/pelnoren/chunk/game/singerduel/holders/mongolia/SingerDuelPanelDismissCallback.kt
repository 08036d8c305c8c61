/*
 * Callback with a single notification that a panel was dismissed.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia

interface SingerDuelPanelDismissCallback {
    fun onDismiss()
}
