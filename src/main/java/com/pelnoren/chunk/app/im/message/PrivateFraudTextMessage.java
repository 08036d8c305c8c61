/*
 * Represents a private-chat anti-fraud notice as a text message that reuses its parent's text
 * handling. Incoming notices are parsed from JSON through the Builder, which calls the private
 * constructor and then assigns the message ID. Outgoing ones are made directly from a sender, a
 * time and a text. Both paths tag the content as PRIMITIVE_FRAUD but differ in icon, status and
 * read state, and the serialized sub-content carries only the type code.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊防诈提示
 */

public class PrivateFraudTextMessage extends PrivateTextMessage {


    /**
     * Received path: the parent parses first, then a missing or empty content object is rejected
     * with JSONException, which build() turns into a null result.
     */
    private PrivateFraudTextMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, jsonContentObject);

        if (jsonContentObject == null || jsonContentObject.length() == 0) {
            throw new JSONException("content json is empty");
        }

        // These assignments come after the parent constructor, so the received-side values (status
        // 53, unread) replace whatever the parent set.
        this.mIconType = IconType.FRAUD_TEXT_RECEIVE;
        this.mContentType = ContentType.PRIMITIVE_FRAUD;
        this.mStatus = 53;
        this.mReadStatus = ReadStatus.UNREAD;
        this.mSysTag = SysTag.USER;
    }

    /**
     * Send path for locally created notices; it is marked as read with status 2, unlike the
     * received path.
     */
    public PrivateFraudTextMessage(BaseUserEntity senderInfo, long time, String text) {
        super(senderInfo, time, text);
        this.mIconType = IconType.FRAUD_TEXT_SEND;
        this.mContentType = ContentType.PRIMITIVE_FRAUD;
        this.mStatus = 2;
        this.mReadStatus = ReadStatus.READ;
        this.mSysTag = SysTag.USER;
    }

    @Override
    public boolean isValid() {

        return super.isValid();
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Only the content type code is written here, with no text field.
        final JSONObject json = new JSONObject();
        json.put("type", getContentType().Code);
        return json;
    }

    @Override
    public String getPushDes() {
        // Returns null, so this type supplies no push description.
        return null;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateFraudTextMessage, PrivateFraudTextMessage.Builder> {

        public Builder() {
            super(1);
        }

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        protected Builder(int minIMVersion, String msgId) {
            super(minIMVersion, msgId);
        }

        @Override
        public PrivateFraudTextMessage build() {
            PrivateFraudTextMessage message = null;

            // Without a parsed JSON payload this builder creates nothing and returns null, because
            // it has no setter-based path.
            if (null != this.jsonObject) {

                try {
                    // 此处可能会出现JsonException,需要捕捉
                    message = new PrivateFraudTextMessage(minIMVersion, jsonObject, jsonContentObject);

                    // 设置ID
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    // A parse failure yields null rather than propagating, so callers must
                    // null-check the result.
                    return message;
                }
            }

            return message;
        }

        @Override
        protected PrivateFraudTextMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
