package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.tools.audio.AudioFocusComponent

/**
 * The duet room only holds audio focus for the time it is open; gaining or losing it changes
 * nothing in the room, as in the carousel hall.
 */
internal class AudioFocusListenerImpl(private val presenter: FlashDuetRoomPresenter) : AudioFocusComponent.AudioFocusListener {
    override fun onAudioFocusGain(isTransient: Boolean, mayDuck: Boolean) {}

    override fun onAudioFocusLoss(isTransient: Boolean, mayDuck: Boolean) {}
}
