/*
 * Parses a room message whose "content" carries a reason string, exposed by getReason. The
 * constructor throws when content is missing. The Builder turns that failure, and a null input
 * JSON, into a null result instead of an exception.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomUserBannedMessage extends AbsRoomMessage {


    public static final String ACTION = "DOLL_USER_USER_BANNED";
    private final String reason;

    protected ClawDollRoomUserBannedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null");
        }
        // A missing reason key leaves the empty string from optString, so callers that show the
        // reason should check for an empty string rather than for null.
        reason = content.optString("reason");
    }

    public String getReason() {
        return reason;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomUserBannedMessage, ClawDollRoomUserBannedMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomUserBannedMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomUserBannedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomUserBannedMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
