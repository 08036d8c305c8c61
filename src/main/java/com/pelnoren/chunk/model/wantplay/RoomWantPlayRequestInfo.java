/*
 * Wraps a want-play request response: a tip-message flag and the room want-play state for a given
 * play mode.
 */
package com.pelnoren.chunk.model.wantplay;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;

import org.json.JSONObject;

public class RoomWantPlayRequestInfo{
    private int sendTipMessage;
    private RoomWantPlayInfo wantPlayInfo;

    public RoomWantPlayRequestInfo(JSONObject data, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode){
        initSelf(data, playMode);
    }

    /**
     * data and playMode must be non-null, and the "wantplay" object must be present, because
     * RoomWantPlayInfo parses it without a null check.
     */
    public void initSelf(JSONObject data, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode) {
        sendTipMessage = data.optInt("sendTipMessage");
        wantPlayInfo = new RoomWantPlayInfo(data.optJSONObject("wantplay"), playMode.type);
    }

    /**
     * Any positive value counts as true.
     */
    public boolean sendTipMessage() {
        return sendTipMessage > 0;
    }

    public RoomWantPlayInfo getWantPlayInfo() {
        return wantPlayInfo;
    }


}
