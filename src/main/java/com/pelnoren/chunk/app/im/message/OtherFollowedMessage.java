/*
 * Parses a follow notification that carries the following user and a message text from the
 * "content" object. Builder.build either parses JSON, returning null on any JSONException, or
 * creates an empty instance from the builder, which isValid rejects because user and message are
 * null. getSubContentJson writes the user and message back only when a user is present.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherFollowedMessage extends AbsRoomMessage {
    public static final String ACTION = "OTHER_FOLLOWED";
    private static final int VERSION = 1;

    private volatile BaseUserEntity user;
    private volatile String message;

    private OtherFollowedMessage(int imIMVersion, JSONObject jsonObject) throws JSONException {
        super(imIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // Both user and message are required; a missing key throws and build returns null.
        this.user = new BaseUserEntity(content.getJSONObject("user"));
        this.message = content.getString("message");
    }

    private OtherFollowedMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isValid() {
        // The instance made by the builder without JSON fails here, because neither field is set
        // on that path.
        return user != null && message != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Without a user, nothing is written and null is returned.
        if (user == null) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", user == null ? new JSONObject() : user.toJsonObject());
            // A null message is written as an empty string.
            jsonObject.put("message", message == null ? "" : message);
            return jsonObject;
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherFollowedMessage, Builder> {
        public Builder(int imIMVersion, JSONObject jsonObject) {
            super(imIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public OtherFollowedMessage build() {
            OtherFollowedMessage im = null;
            if (jsonObject != null) {
                try {
                    im = new OtherFollowedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                im = new OtherFollowedMessage(this);
            }
            return im;
        }

    }
}
