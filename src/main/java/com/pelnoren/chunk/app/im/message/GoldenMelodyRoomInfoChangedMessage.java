/*
 * Parses a push saying a golden-melody room's settings changed: room mode, style, optional owner,
 * replacement room id and public flag. The nested Builder wraps the parsing and returns null on
 * any JSONException. isValid then accepts the message only if the base checks pass and both a mode
 * and a style are present.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金曲房间信息改变推送
 */
public class GoldenMelodyRoomInfoChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "GRAB_INFO_CHANGED";

    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomInfoChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GoldenMelodyRoomInfoChangedMessage build() {
            if (jsonObject != null) {
                try {
                    return new GoldenMelodyRoomInfoChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return null;
        }
    }

    GoldenMelodyRoomInfoChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject contentObj = jsonObject.getJSONObject("content");
        // The style object is required here, since getJSONObject throws when it is absent; the
        // parsed entity is kept only if it passes its own assertSelfNonNull, otherwise style stays
        // null and isValid fails.
        GoldenMelodyStyleEntity style = new GoldenMelodyStyleEntity(contentObj.getJSONObject("style"));
        if (style.assertSelfNonNull()) {
            this.style = style;
        }
        this.grabRoomMode = contentObj.getString("grabRoomMode");
        // A missing newRoomId becomes an empty string rather than null.
        this.newRoomId = contentObj.optString("newRoomId", "");
        // Owner is optional: optJSONObject gives null when the key is absent, and the entity is
        // stored only when its self-check passes, so getOwner may return null.
        BaseUserEntity owner = new BaseUserEntity(contentObj.optJSONObject("owner"));
        if (owner.assertSelfNonNull()) {
            this.owner = owner;
        }
        // Only the integer 1 marks the room public; for example 0, 2 or a missing key all give
        // false.
        this.isPublic = contentObj.optInt("isPublic") == 1;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && grabRoomMode != null && style != null;
    }

    private final String grabRoomMode; // 房间模式
    private GoldenMelodyStyleEntity style;
    private final String newRoomId;
    private BaseUserEntity owner;
    private boolean isPublic = false;

    public GoldenMelodyStyleEntity getStyle() {
        return style;
    }

    public String getGrabRoomMode() {
        return grabRoomMode;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    public String getNewRoomId() {
        return newRoomId;
    }


    public boolean isPublic() {
        return isPublic;
    }

}
