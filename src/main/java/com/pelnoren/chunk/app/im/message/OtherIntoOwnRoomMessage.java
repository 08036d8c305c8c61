/*
 * Carries a notice that another user entered the room, holding a message text and a uuid from the
 * JSON "content". It is only built from incoming JSON and writes an empty content object.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherIntoOwnRoomMessage extends AbsRoomMessage {

    public static final String ACTION = "ROOM_OTHER_USER_ENTER";
    private static final int VERSION = 2;

    private final String message;
    private final String uuid;

    OtherIntoOwnRoomMessage(int minIMVersion, final JSONObject jsonObject) throws JSONException {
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

    public static class Builder extends AbsRoomMessage.Builder<OtherIntoOwnRoomMessage, Builder> {


        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder() {
            super(OtherIntoOwnRoomMessage.VERSION);
        }

        @Override
        protected OtherIntoOwnRoomMessage.Builder getSubBuilder() {
            return this;
        }

        /**
         * A builder without JSON, including one made by the no-argument constructor, produces
         * null, and so does a JSONException.
         */
        @Override
        public OtherIntoOwnRoomMessage build() {
            if (jsonObject != null) {
                try {
                    return new OtherIntoOwnRoomMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
