/*
 * Carries a notice whose action marks another user being added to the mic queue, holding a message
 * text and a uuid from the JSON "content". It is only built from incoming JSON and writes an empty
 * content object.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherSingInOwnRoomMessage extends AbsRoomMessage {

    public static final String ACTION = "MIC_OTHER_USER_QUEUE_ADD";
    private static final int VERSION = 2;

    private final String message;
    private final String uuid;

    OtherSingInOwnRoomMessage(int minIMVersion, final JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        // "content" is required, while a missing "message" or "uuid" becomes an empty string
        // through optString rather than null.
        JSONObject content = jsonObject.getJSONObject("content");
        this.message = content.optString("message");
        this.uuid = content.optString("uuid");
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return new JSONObject();
    }

    @Override
    public boolean isValid() {
        // Adds the message and uuid checks on top of the base envelope checks.
        return super.isValid() && this.message != null && this.uuid != null;
    }

    public String getMessage() {
        return message;
    }

    public String getUuid() {
        return uuid;
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherSingInOwnRoomMessage, Builder> {


        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder() {
            super(OtherSingInOwnRoomMessage.VERSION);
        }

        @Override
        protected OtherSingInOwnRoomMessage.Builder getSubBuilder() {
            return this;
        }

        /**
         * A builder without JSON, including one made by the no-argument constructor, produces
         * null, and so does a JSONException.
         */
        @Override
        public OtherSingInOwnRoomMessage build() {
            if (jsonObject != null) {
                try {
                    return new OtherSingInOwnRoomMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
