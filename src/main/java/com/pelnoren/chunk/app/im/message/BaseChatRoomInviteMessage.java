/*
 * Base for chat-room invitations that carry an invite id, uuid, show duration, play mode and seat
 * mode inside the content object. A message is accepted only when the common room checks pass, the
 * invite id is non-empty and the play mode maps to one of five listed voice-room play modes. It
 * implements IPush with a null title, description and extras. When serialized it writes no invite
 * content, so the fields are read in but not written back.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChatRoomInviteMessage extends AbsRoomMessage implements IPush {
    private static final int VERSION = 1;   //最小支持版本号

    protected String inviteId;    //邀请id
    private long showDuration;  //展示时长
    private String playMode;//玩法
    private String seatMode;
    private String uuid;

    BaseChatRoomInviteMessage(int minIMVersion, JSONObject rootJSONObject) throws JSONException {
        super(minIMVersion, rootJSONObject);
        JSONObject content = rootJSONObject.optJSONObject("content");
        // Without a content object every invite field stays null or 0, and isValid then fails on
        // the empty invite id.
        if (content != null) {
            inviteId = content.optString("inviteId");
            uuid = content.optString("uuid");
            showDuration = content.optLong("showDuration");
            playMode = content.optString("playMode");
            seatMode = content.optString("seatMode");
        }
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (valid) {
            // look maps the stored string to an enum constant; any constant other than the five
            // listed below makes the invite invalid.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(playMode);
            valid = !TextUtils.isEmpty(inviteId) && (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong || playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess
                    || playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw || playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    || playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite);
        }
        return valid;
    }

    public String getInviteId() {
        return inviteId;
    }

    public long getShowDuration() {
        return showDuration;
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getSeatMode() {
        return seatMode;
    }

    /**
     * toJSONObject turns this null into an empty content object, dropping the parsed invite
     * fields.
     */
    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public static abstract class Builder<Message extends BaseChatRoomInviteMessage, ChildBuilder extends AbsRoomMessage.Builder<Message, ChildBuilder>> extends AbsRoomMessage.Builder<Message, ChildBuilder> {

        public Builder(int minIMVersion, JSONObject rootJSONObject) {
            super(minIMVersion, rootJSONObject);
        }

        /**
         * A new invite always starts at VERSION 1.
         */
        public Builder() {
            super(VERSION);
        }
    }

    @Override
    public String getPushTitle() {
        return null;
    }

    @Override
    public String getPushDes() {
        return null;
    }

    @Override
    public byte[] getPushExt() {
        return null;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Compares showDuration directly with the server time from TimeFormat: with showDuration 5000
     * and server time 4000 it is true, and with 4000 and 4000 it is false.
     */
    public boolean isInTime() {
        return this.showDuration - TimeFormat.getServerTimeByLocal() > 0;
    }
}
