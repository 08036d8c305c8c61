/*
 * Holds the song-quiz style change room message, which wraps one GuessSongStyleChooseEntity. It is
 * either parsed from the "content" object of received JSON or built from an entity held by the
 * Builder. Serializing it and checking it are both left to that entity.
 */
package com.pelnoren.chunk.app.im.message.song;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风格变更 应该只能竞猜歌曲本身收 不带playId
 */
public class GuessSongRoomStyleChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "SONGQUIZ_STYLE_CHANGED";

    private static final int VERSION = 31;

    /** 风格实体 */
    private final GuessSongStyleChooseEntity styleEntity;

    public GuessSongRoomStyleChangedMessage(int imVersion, JSONObject contentJson) throws JSONException {
        super(imVersion, contentJson);
        JSONObject subContentJson = contentJson.getJSONObject("content");
        // Passes the whole "content" object to the entity, which reads the style fields itself.
        styleEntity = new GuessSongStyleChooseEntity(subContentJson);
    }

    public GuessSongRoomStyleChangedMessage(GuessSongRoomStyleChangedMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        styleEntity = builder.styleEntity;
    }

    @Override
    protected JSONObject getSubContentJson() {
        // With no entity there is nothing to send, so a null sub-content is returned.
        if (styleEntity == null) {
            return null;
        } else {
            return styleEntity.toJsonObject();
        }
    }


    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (!valid) {
            return false;
        }

        // Needs a non-null entity that passes its own assertSelfNonNull check.
        if (styleEntity == null || !styleEntity.assertSelfNonNull()) {
            return false;
        }
        return true;
    }

    public GuessSongStyleChooseEntity getStyleEntity() {
        return styleEntity;
    }

    public static class Builder extends AbsRoomMessage.Builder<GuessSongRoomStyleChangedMessage, Builder> {
        private GuessSongStyleChooseEntity styleEntity;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * The send path; build uses this entity because no JSON is held.
         */
        public Builder(GuessSongStyleChooseEntity styleEntity) {
            super(VERSION);
            this.styleEntity = styleEntity;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GuessSongRoomStyleChangedMessage build() {
            GuessSongRoomStyleChangedMessage message;
            // JSON mode. A JSONException is swallowed and build returns null, so callers must
            // check the result.
            if (jsonObject != null) {
                message = null;
                try {
                    message = new GuessSongRoomStyleChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    //ignore
                }
            } else {
                message = new GuessSongRoomStyleChangedMessage(this);
            }
            return message;
        }
    }
}
