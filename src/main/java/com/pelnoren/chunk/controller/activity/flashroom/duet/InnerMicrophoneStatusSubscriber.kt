/*
 * Reports microphone on/off changes to model._messageSender as code 32, with enabled encoded as 1
 * or 0 in the first integer argument.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole

class InnerMicrophoneStatusSubscriber(private val model: FlashDuetRoomModel) : FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber {

    override fun onMicrophoneStatusChanged(enabled: Boolean) {
        model._messageSender.s(32, null, if (enabled) 1 else 0, 0)
    }

}
