/*
 * Parses a message that closes the game box panel, keeping only a multi-language notice from
 * "content". A missing "content" throws JSONException, which the Builder swallows, so build()
 * returns null. getSubContentJson contributes no content.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomGameBoxPanelCloseMessage extends AbsRoomMessage {
    public static final String ACTION = "GAMEBOX_PANEL_CLOSE";

    private final MultiLanguageString notice;

    public VoiceChatRoomGameBoxPanelCloseMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        JSONObject content = jsonObject.getJSONObject("content");
        // A missing notice key still produces an entity, built from a null JSON object.
        notice = new MultiLanguageString(content.optJSONObject("notice"));
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomGameBoxPanelCloseMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public VoiceChatRoomGameBoxPanelCloseMessage build() {
            VoiceChatRoomGameBoxPanelCloseMessage message = null;
            try {
                // Any JSONException turns into a null result.
                message = new VoiceChatRoomGameBoxPanelCloseMessage(minIMVersion, jsonObject);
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

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }
}
