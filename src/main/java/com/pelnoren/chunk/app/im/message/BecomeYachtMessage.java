/*
 * Room message announcing that a user reached a yacht level, built only from JSON: content.user
 * gives the user and content.appearance.yachtLevel gives the level. Its builder has no
 * from-scratch path and returns null when no root object was given or when parsing throws.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BecomeYachtMessage extends AbsRoomMessage {
    public static final String ACTION = "YACHT_APPEARANCE";

    private final int becomeYachtLevel;

    private BaseUserEntity user;

    private BecomeYachtMessage(int minIMVersion, JSONObject rootJSONObject) throws JSONException {
        super(minIMVersion, rootJSONObject);

        // getJSONObject and getInt throw when content, user, appearance or yachtLevel is missing,
        // and the builder then yields null.
        final JSONObject contentJson = rootJSONObject.getJSONObject("content");
        final BaseUserEntity user = new BaseUserEntity(contentJson.getJSONObject("user"));
        // A user that fails its own check is dropped, leaving user null and the message invalid.
        if (user.assertSelfNonNull()) {
            this.user = user;
        }
        final JSONObject appearanceJson = contentJson.getJSONObject("appearance");
        this.becomeYachtLevel = appearanceJson.getInt("yachtLevel");
    }

    @Override
    public boolean isValid() {
        return super.isValid() && user != null && user.assertSelfNonNull();
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public int getBecomeYachtLevel() {
        return becomeYachtLevel;
    }

    /**
     * Content is not serialized back; toJSONObject writes an empty content object instead.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<BecomeYachtMessage, BecomeYachtMessage.Builder> {

        public Builder(int minIMVersion, JSONObject rootJSONObject) {
            super(minIMVersion, rootJSONObject);
        }

        /**
         * Returns null instead of throwing when there is no root object or parsing fails.
         */
        @Override
        public BecomeYachtMessage build() {
            BecomeYachtMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new BecomeYachtMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }

        @Override
        protected BecomeYachtMessage.Builder getSubBuilder() {
            return this;
        }
    }


}
