/*
 * Represents a private-chat invitation to a room. It reuses all parsing and storage from
 * PrivateInvitationMessage and only exposes the room id under its own accessor. Its Builder picks
 * one of two construction paths: a received JSON payload, or fields set locally.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateInvitationRoomMessage extends PrivateInvitationMessage {
    private PrivateInvitationRoomMessage(int version, JSONObject jsonOrigin, JSONObject jsonContent, String pushText) throws JSONException {
        super(version, jsonOrigin, jsonContent, pushText);
    }

    private PrivateInvitationRoomMessage(Builder builder) {
        super(builder);
    }

    /**
     * The id of the room the invitation is for.
     */
    public String getInvitationRoomId() {
        return getRoomId();
    }

    public static class Builder extends PrivateInvitationMessage.Builder {
        @Override
        public PrivateInvitationRoomMessage build() {
            // Returns null when neither path applies, meaning there is no JSON payload and
            // colorText or link is empty. A JSONException while parsing also leaves it null.
            PrivateInvitationRoomMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateInvitationRoomMessage(minIMVersion, jsonObject, jsonContentObject, pushText);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                }
            } else if (!TextUtils.isEmpty(colorText) && !TextUtils.isEmpty(link)) {
                message = new PrivateInvitationRoomMessage(this);
            }
            return message;
        }

    }
}
