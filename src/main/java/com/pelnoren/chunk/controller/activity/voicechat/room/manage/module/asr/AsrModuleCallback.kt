/*
 * Receives recognized text with its language, error descriptions and start notices from AsrModule.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig

interface AsrModuleCallback {

    fun onRecognitionResult(
        @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int,
        text: String
    )

    fun onRecognitionException(info: String)

    fun onRecognitionStarted()
}
