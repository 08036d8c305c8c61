/*
 * Receives tap events from a TuneLoopbackAreaHolder, which passes itself as holder.
 */
package com.pelnoren.chunk.controller.dialog.room.tune

interface TuneLoopbackAreaHolderListener {
    fun onToggleLoopbackClicked(holder: TuneLoopbackAreaHolder?)
}
