/*
 * Lists the room states in declaration order, from Unknown and Idle through guide singing, mic
 * grabbing, singing and scoring to NextRoundPreparing.
 */
package com.pelnoren.chunk.controller.activity.groom;

public enum GoldenMelodyRoomStatusEnum {
    Unknown,
    Offed,
    Idle,
    GameStarted,
    GuideSingPreparing,
    GuideSingStarted,
    /**
     * 没人上麦
     */
    GrabMicFinishedNone,
    /**
     * 自己点歌
     */
    GrabMicSelfSucceed,
    GrabMicSelfFailed,
    /**
     * 别人点歌
     */
    GrabMicOtherSucceed,
    SingStarted,
    ScoreWaiting,
    ScoreDisplay,
    GameFinished,
    NextRoundPreparing,

}
