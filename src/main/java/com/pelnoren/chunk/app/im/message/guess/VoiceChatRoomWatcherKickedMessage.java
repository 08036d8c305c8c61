/*
 * Parses a notice that a watcher was removed from a voice room, reading the "content" object of an
 * incoming JSON message. Only userId is required. The update time, member count, seat application
 * count and kick reason fall back to -1 when absent, so callers can tell a missing value from
 * zero; for example, content {"userId":5} yields memberNum -1. The message is receive-only:
 * getSubContentJson returns null, and Builder.build returns null without a JSON object.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceChatRoomWatcherKickedMessage extends AbsRoomMessage {

    public static final String ACTION = "GUESS_WATCH_MEMBER_KICKED";
    private static final int VERSION = 19;

    private final int userId;// 被踢掉的用户ID
    private final long watchUserUpdateTime;// 更新时间
    private final int memberNum;
    private final int seatApplyNum;

    @VoiceChatRoomKickChangeReason
    private final int kickedReason;

    public VoiceChatRoomWatcherKickedMessage(
            int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject json = jsonObject.getJSONObject("content");
        userId = json.getInt("userId");
        watchUserUpdateTime = json.optLong("watchUserUpdateTime", -1);
        memberNum = json.optInt("memberNum", -1);
        seatApplyNum = json.optInt("seatApplyNum", -1);
        kickedReason = json.optInt("kickedReason", -1);
    }

    public int getUserId() {
        return userId;
    }

    public long getWatchUserUpdateTime() {
        return watchUserUpdateTime;
    }

    public int getMemberCount() {
        return memberNum;
    }

    public int getSeatApplyNum() {
        return seatApplyNum;
    }

    public int getKickedReason() {
        return kickedReason;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomWatcherKickedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public VoiceChatRoomWatcherKickedMessage build() {
            // A missing content object or userId raises JSONException. It is swallowed here, so
            // the caller gets null rather than an exception.
            if (jsonObject != null) {
                VoiceChatRoomWatcherKickedMessage roomWatcherChangedMessage = null;
                try {
                    roomWatcherChangedMessage = new VoiceChatRoomWatcherKickedMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {

                }
                return roomWatcherChangedMessage;
            }
            return null;
        }
    }
}
