/*
 * Declares callbacks for an audio stream dropping and then reconnecting.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber

interface FlashCarouseAudioModuleSubscriber {
    fun onAudioStreamDisconnected()
    fun onAudioStreamReconnected()
}
