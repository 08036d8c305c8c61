/*
 * Holds a room's play mode, a total count and a next invite time, all read from the "content"
 * object of a received JSON message. It is built only through its Builder, which returns null for
 * missing JSON or a JSONException from the base constructor. toString joins the three fields as
 * tab-separated name:value pairs.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatRoomWantPlayChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "CHAT_ROOM_WANTPLAY_CHANGED";

    private String playMode;
    private int total;
    private long nextInviteTime;

    private ChatRoomWantPlayChangedMessage(int minIMVersion, JSONObject rootObj) throws JSONException {
        super(minIMVersion, rootObj);

        // With no content object the fields keep defaults: null playMode, total 0 and
        // nextInviteTime 0; with content but missing keys they become "", 0 and 0.
        final JSONObject contentObj = rootObj.optJSONObject("content");
        if (contentObj != null) {
            playMode = contentObj.optString("playMode");
            total = contentObj.optInt("total");
            nextInviteTime = contentObj.optLong("nextInviteTime");
        }
    }

    @Override
    public String toString() {
        // Example: playMode "x", total 3 and nextInviteTime 100 give "playMode:x\t total:3\t
        // nextInviteTime:100".
        return new StringBuilder()
                .append("playMode:").append(playMode).append("\t ")
                .append("total:").append(total).append("\t ")
                .append("nextInviteTime:").append(nextInviteTime)
                .toString();
    }

    public String getPlayMode() {
        return playMode;
    }

    public int getTotal() {
        return total;
    }

    public long getNextInviteTime() {
        return nextInviteTime;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    /**
     * build() returns null when no JSON was supplied or parsing throws JSONException.
     */
    public static class Builder extends AbsRoomMessage.Builder<ChatRoomWantPlayChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ChatRoomWantPlayChangedMessage build() {
            ChatRoomWantPlayChangedMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new ChatRoomWantPlayChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {}
            }

            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
