/*
 * Parses a game box panel change from the "content" object of a received room message into a
 * multi-language notice, an array of change tags and a panel entity. Only "content" itself is
 * required. notice and gamebox are always constructed, even from a missing key, while changeTag
 * can be null. The message is receive-only in shape: the Builder offers just the JSON path, and
 * getSubContentJson contributes no content.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomGameBoxPanelChangeMessage extends AbsRoomMessage {
    public static final String ACTION = "GAMEBOX_PANEL_CHANGE";

    private final MultiLanguageString notice;
    /**
     * Public and also exposed through getChangeTag; it is null rather than empty when there are no
     * tags.
     */
    public final String[] changeTag;
    private final VoiceChatRoomGameBoxPanelEntity gamebox;

    public VoiceChatRoomGameBoxPanelChangeMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        JSONObject content = jsonObject.getJSONObject("content");
        // optJSONObject yields null for a missing key, and that null is handed to the
        // MultiLanguageString constructor.
        notice = new MultiLanguageString(content.optJSONObject("notice"));
        JSONArray tagArray = content.optJSONArray("changeTag");
        // A missing or empty array leaves changeTag null, so callers must check for null before
        // iterating.
        if (null != tagArray && tagArray.length() > 0) {
            changeTag = new String[tagArray.length()];
            for (int i = 0; i < tagArray.length(); i++) {
                changeTag[i] = tagArray.optString(i);
            }
        } else {
            changeTag = null;
        }
        gamebox = new VoiceChatRoomGameBoxPanelEntity(content.optJSONObject("gamebox"));
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomGameBoxPanelChangeMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public VoiceChatRoomGameBoxPanelChangeMessage build() {
            VoiceChatRoomGameBoxPanelChangeMessage message = null;
            try {
                // A JSONException, for example when "content" is missing, is swallowed and build()
                // returns null.
                message = new VoiceChatRoomGameBoxPanelChangeMessage(minIMVersion, jsonObject);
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

    public String[] getChangeTag() {
        return changeTag;
    }

    public VoiceChatRoomGameBoxPanelEntity getGameBox() {
        return gamebox;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }
}
