/*
 * Defines a party invitation that reuses PrivateInvitationMessage for parsing, validation and
 * content JSON. It adds a party id, which can only be set through its Builder, and uses a
 * party-specific default push text.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateInvitationPartyMessage extends PrivateInvitationMessage {

    /**
     * Only the builder path sets this. Received messages leave it null, and getSubContentJson
     * never writes it.
     */
    private volatile String mPartyId;

    private PrivateInvitationPartyMessage(int platformType, JSONObject jsonObject, JSONObject contentJsonObj, String pushText) throws JSONException {
        super(platformType, jsonObject, contentJsonObj, pushText);
    }

    private PrivateInvitationPartyMessage(Builder builder) {
        super(builder);
        mPartyId = builder.mPartyId;
    }

    public String getPartyId() {
        return mPartyId;
    }

    @Override
    public String getPushDes() {
        // Uses the same lazy default as the parent but with the party text, and stores the result
        // for later calls.
        if (TextUtils.isEmpty(pushText)) {
            pushText = ChatMessageTextUtil.createInvitationPartyPushText();
        }
        return pushText;
    }

    public static class Builder extends PrivateInvitationMessage.Builder {

        private String mPartyId;

        public Builder setPartyId(String partyId) {
            mPartyId = partyId;
            return this;
        }

        /**
         * Applies the same rules as the parent build. Inherited setters return the parent Builder
         * type, so in a chain setPartyId has to come first, or be called on a variable of this
         * type.
         */
        @Override
        public PrivateInvitationPartyMessage build() {
            if (jsonObject != null) {
                try {
                    PrivateInvitationPartyMessage message = new PrivateInvitationPartyMessage(
                            minIMVersion,
                            jsonObject,
                            jsonContentObject,
                            pushText);
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            } else if (!(TextUtils.isEmpty(colorText)
                    || TextUtils.isEmpty(link))) {
                return new PrivateInvitationPartyMessage(this);
            }
            return null;
        }
    }
}
