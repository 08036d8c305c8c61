/*
 * A single callback passes listeners the play mode (which may be null), whether the microphone is
 * enabled, and an int voice mode.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig

interface VoiceChatRoomGameAutoOperatedSubscriber {

    /**
     * 游戏自动操作开关或者切换成其他游戏，麦克风禁言
     */
    fun onGameAutoOperatedMicrophone(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                                     isMicrophoneEnabled: Boolean,
                                     voiceMode: Int)

}
