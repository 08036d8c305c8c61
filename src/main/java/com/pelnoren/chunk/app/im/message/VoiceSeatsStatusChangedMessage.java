/*
 * Parses a SEATS_STATUS_CHANGED notice that carries one raw status string. The string is read from
 * the content's "status" key and kept without interpretation. A message can only be made from
 * JSON. The Builder returns null when there is no JSON or when parsing throws. isValid accepts a
 * message only when the status is non-empty.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describtion 上麦状态改变
 * SEATS_STATUS_CHANGED
 */

public class VoiceSeatsStatusChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "SEATS_STATUS_CHANGED";
    private static final int VERSION = 1;
    private final String seatsStatus;

    VoiceSeatsStatusChangedMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // The key is "status", not the field name. optString returns an empty string when the key
        // is absent.
        seatsStatus = content.optString("status");
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public String getSeatsStatus() {
        return seatsStatus;
    }

    @Override
    public boolean isValid() {
        // An absent or empty status fails validation before the parent check is reached.
        return !TextUtils.isEmpty(seatsStatus) && super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceSeatsStatusChangedMessage, VoiceSeatsStatusChangedMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public VoiceSeatsStatusChangedMessage build() {
            VoiceSeatsStatusChangedMessage voiceSeatsStatusChangedMessage = null;
            // The result remains null when there is no JSON object or when the constructor throws,
            // for example because "content" is missing.
            if (this.jsonObject != null) {
                try {
                    voiceSeatsStatusChangedMessage = new VoiceSeatsStatusChangedMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return voiceSeatsStatusChangedMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
