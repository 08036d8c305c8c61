/*
 * Callbacks for screen recording state changes. The observable invokes them on each event and
 * replays the current state to new subscribers, except the stopped state.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

/**
 * @Description 屏幕录制状态抽象的订阅者，必须先订阅该订阅者，然后才能收到录制状态信息回调
 */
public interface ScreenRecordStatusSubscriber {

    void onReceivedScreenRecordProgressUpdated(long recordedMilliseconds, long maxDurationMilliseconds);

    void onReceivedScreenRecordProcessingEndingFrames();

    void onReceivedScreenRecordSaveToAlbumSucceed();

    void onReceivedScreenRecordSaveToAlbumFailed();

    void onReceivedScreenRecordStopped();
}
