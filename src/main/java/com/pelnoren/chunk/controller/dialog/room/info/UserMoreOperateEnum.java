/*
 * Lists moderation actions on a user in a room, each paired with a fixed string code that getType
 * returns.
 */
package com.pelnoren.chunk.controller.dialog.room.info;

public enum UserMoreOperateEnum {

    /**
     * 禁止该用户猜拳麦上猜拳
     */
    FORBID_MIC_GUESS("forbid_mic_guess"),
    /**
     * 禁止该用户猜拳麦下猜拳
     */
    FORBID_MUTE_GUESS("forbid_mute_guess"),
    /**
     * 禁言该用户
     */
    FORBID_MUTE_ROOM("forbid_mute_room"),
    /**
     * 禁止该用户点歌
     */
    FORBID_SONG_ROOM("forbid_song_room"),
    /**
     * 抱下麦
     */
    REMOVE_FROM_MIC("remove_from_mic"),
    /**
     * 踢出房间
     */
    KICK_OUT_ROOM("kick_out_room");

    /**
     * String code for the action; for example, KICK_OUT_ROOM carries "kick_out_room".
     */
    final String type;
    UserMoreOperateEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
