package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

/**
 * @describe 语音聊天房间音频模块的状态订阅者
 */
public interface VoiceChatRoomAudioModuleSubscriber {
    /**
     * Audio state callbacks. The save flags say whether the new state should be kept.
     */
    void onEffectStatusChanged(boolean enable, boolean save);
    void onSpeakerStatusChanged(boolean enable);
    void onMicrophoneStatusChanged(boolean enable, boolean save);
    void onRtcConnected();
    /**
     * isPlayFinish is true when playback reached its end without an error, and false when it
     * stopped on an error.
     */
    void onBgMusicPlayFinish(boolean isPlayFinish);
    void onReceivedHostEffectStatusChanged(boolean enable);
    void onVoiceRecognitionStarted();
    void onRtcConfigMismatched();
    void onAudioStreamReconnected();
    void onAudioStreamDisconnected();
    /**
     * gain is true when audio focus is gained and false when it is lost.
     */
    void onAudioFocusStatusChanged(boolean gain);
    void onLoopbackStatusChanged(boolean enable, boolean save);
    void onBgmEffectStatusChanged(boolean enable);
}
