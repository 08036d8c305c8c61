/*
 * Declares the callback a child voice-room list receives with loaded room data, or with an error
 * code, message and current value.
 */
package com.pelnoren.chunk.controller.fragment;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo;

import java.util.List;

public interface IVoiceChildListener {
    void onRoomDataSuccess(VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum, List<Object> list, int manegerHeadPosition, List<RoomListWantPlayInfo> gainRoomMyList);

    void onRoomDataFailed(int errorCode,String msg,int current);

}
