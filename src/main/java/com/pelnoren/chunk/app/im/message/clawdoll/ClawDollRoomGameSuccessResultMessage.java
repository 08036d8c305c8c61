/*
 * Parses a room message that reports a game result. It reads a grab flag, a nickname and an award
 * name from "content" and, when present, a degree and a prize name from a nested "pinch" object.
 * The constructor throws when content is absent, and the Builder turns that exception into a null
 * result, so callers must check for null.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomGameSuccessResultMessage extends AbsRoomMessage {

    public static final String ACTION = "DOLL_ROOM_GAME_SUCCESS_RESULT";
    private final int isGrabbed;
    private final String nickname;
    private final int degree;
    private final String awardName;
    private final String prizeName;

    private ClawDollRoomGameSuccessResultMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null");
        }
        // optInt gives 0 when isGrabbed is missing, the same as an explicit 0.
        isGrabbed = content.optInt("isGrabbed");
        nickname = content.optString("nickname");
        awardName = content.optString("awardName");
        JSONObject pinch = content.optJSONObject("pinch");
        // When "pinch" is absent, degree is set to -1 and prizeName to null. Callers can tell this
        // apart from a pinch object that lacks those keys, where degree becomes 0 and prizeName
        // the empty string that optString returns.
        if (pinch != null) {
            degree = pinch.optInt("degree", 0);
            prizeName = pinch.optString("prizeName");
        } else {
            degree = -1;
            prizeName = null;
        }
    }

    public int getIsGrabbed() {
        return isGrabbed;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAwardName() {
        return awardName;
    }

    public int getDegree() {
        return degree;
    }

    public String getPrizeName() {
        return prizeName;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomGameSuccessResultMessage, ClawDollRoomGameSuccessResultMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomGameSuccessResultMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomGameSuccessResultMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomGameSuccessResultMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
