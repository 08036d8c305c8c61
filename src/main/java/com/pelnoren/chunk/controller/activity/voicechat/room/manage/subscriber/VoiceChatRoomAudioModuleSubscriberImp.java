/*
 * Implements every VoiceChatRoomAudioModuleSubscriber callback with an empty body, so a listener
 * can extend it and override only the audio events it needs. It keeps no state, and a method added
 * to the interface needs a body here too, or this class stops compiling.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

/**
 * @describe 语音聊天房间音频状态订阅者默认实现
 */
public class VoiceChatRoomAudioModuleSubscriberImp implements VoiceChatRoomAudioModuleSubscriber{
    @Override
    public void onEffectStatusChanged(boolean enable, boolean save) {

    }

    @Override
    public void onSpeakerStatusChanged(boolean enable) {

    }

    @Override
    public void onMicrophoneStatusChanged(boolean enable, boolean save) {

    }

    @Override
    public void onRtcConnected() {

    }

    @Override
    public void onBgMusicPlayFinish(boolean isPlayFinish) {

    }

    @Override
    public void onReceivedHostEffectStatusChanged(boolean enable) {

    }

    @Override
    public void onVoiceRecognitionStarted() {

    }

    @Override
    public void onRtcConfigMismatched() {

    }

    @Override
    public void onAudioStreamReconnected() {

    }

    @Override
    public void onAudioStreamDisconnected() {

    }

    @Override
    public void onAudioFocusStatusChanged(boolean gain) {

    }

    @Override
    public void onLoopbackStatusChanged(boolean enable, boolean save) {

    }

    @Override
    public void onBgmEffectStatusChanged(boolean enable) {

    }
}
