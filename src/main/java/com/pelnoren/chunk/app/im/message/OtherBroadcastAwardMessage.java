/*
 * Parses a broadcast award message whose only payload is a required "message" string, and writes
 * that string back out through getSubContentJson.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherBroadcastAwardMessage extends AbsRoomMessage {
    public static final String ACTION = "OTHER_BROADCAST_AWARD";
    private static final int VERSION = 1;

    private final String message;

    private OtherBroadcastAwardMessage(int imIMVersion, JSONObject jsonObject) throws JSONException {
        super(imIMVersion, jsonObject);
        // Both the content object and its message string are required; a missing one throws and
        // build returns null.
        JSONObject contentObj = jsonObject.getJSONObject("content");
        this.message = contentObj.getString("message");
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null message is written as an empty string.
        jsonObject.put("message", message == null ? "" : message);
        return jsonObject;
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherBroadcastAwardMessage, Builder> {
        public Builder(int imIMVersion, JSONObject jsonObject) {
            super(imIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public OtherBroadcastAwardMessage build() {
            // Only the JSON path exists; with no jsonObject, or on a JSONException, the result is
            // null.
            OtherBroadcastAwardMessage im = null;
            if (jsonObject != null) {
                try {
                    im = new OtherBroadcastAwardMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return im;
        }

    }
}
