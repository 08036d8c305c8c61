/*
 * Receives down and up tap events from a TunePitchAreaHolder, which passes itself as holder.
 */
package com.pelnoren.chunk.controller.dialog.room.tune

interface TunePitchAreaHolderListener {
    fun onPitchDownClicked(holder: TunePitchAreaHolder?)
    fun onPitchUpClicked(holder: TunePitchAreaHolder?)
}
