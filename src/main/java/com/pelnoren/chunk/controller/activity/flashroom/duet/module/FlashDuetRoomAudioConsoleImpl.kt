/*
 * Bundles three audio sub-consoles, tune, original sing and IO, behind one
 * FlashDuetRoomAudioConsole. The constructor stores the instances once, and each accessor returns
 * that same instance on every call, with no lazy creation or null handling.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole

class FlashDuetRoomAudioConsoleImpl(_tune: FlashDuetRoomAudioConsole.TuneConsole, _originalSing: FlashDuetRoomAudioConsole.OriginalSingConsole, _io: FlashDuetRoomAudioConsole.IOConsole) :
    FlashDuetRoomAudioConsole {
    // region fields
    private val _tune: FlashDuetRoomAudioConsole.TuneConsole
    private val _originalSing: FlashDuetRoomAudioConsole.OriginalSingConsole
    private val _io: FlashDuetRoomAudioConsole.IOConsole
    // endregion

    // region constructors
    init {
        // The parameters share the field names, so this. is needed to assign the property instead
        // of the parameter.
        this._tune = _tune
        this._originalSing = _originalSing
        this._io = _io
    }
    // endregion

    // region implements FlashDuetRoomAudioConsole
    override fun tune(): FlashDuetRoomAudioConsole.TuneConsole {
        return _tune
    }

    override fun originalSing(): FlashDuetRoomAudioConsole.OriginalSingConsole {
        return _originalSing
    }

    override fun io(): FlashDuetRoomAudioConsole.IOConsole {
        return _io
    } // endregion
}
