/*
 * Parses a message that opens the game box panel, keeping a multi-language notice and a user id
 * from "content". A missing "content" throws JSONException, which the Builder swallows, so build()
 * returns null. getSubContentJson contributes no content.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomGameBoxPanelOpenMessage extends AbsRoomMessage {
    public static final String ACTION = "GAMEBOX_PANEL_OPEN";

    private final MultiLanguageString notice;
    private final int userId;

    public VoiceChatRoomGameBoxPanelOpenMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        JSONObject content = jsonObject.getJSONObject("content");
        // A missing notice key still produces an entity, built from a null JSON object.
        notice = new MultiLanguageString(content.optJSONObject("notice"));
        // Defaults to 0 when the key is missing or not numeric.
        userId = content.optInt("userId");
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomGameBoxPanelOpenMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public VoiceChatRoomGameBoxPanelOpenMessage build() {
            VoiceChatRoomGameBoxPanelOpenMessage message = null;
            try {
                message = new VoiceChatRoomGameBoxPanelOpenMessage(minIMVersion, jsonObject);
            } catch (JSONException e) {
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    public MultiLanguageString getNotice() {
        return notice;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }
}
