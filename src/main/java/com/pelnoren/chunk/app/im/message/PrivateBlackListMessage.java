/*
 * Models a private-chat blacklist notice whose content carries nothing but its type code. With an
 * envelope, the Builder parses it into a message with the receive text icon and status 53. Without
 * one, it builds a message with the send text icon and status 2, and both paths mark the message
 * read. getPushDes returns null, so this message supplies no push text.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊的拉黑通知
 */

public class PrivateBlackListMessage  extends PrivateAbstractMessage{

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateBlackListMessage, Builder> {

        public Builder (int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateBlackListMessage build() {
            // A parse failure in the base constructor becomes a null result. The setter path has
            // no required fields and always returns a message.
            if (jsonObject != null) {
                try {
                    return new PrivateBlackListMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return new PrivateBlackListMessage(this);
        }

    }

    private PrivateBlackListMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        // Sets no content type itself and passes ContentType.BLACK_LIST to the base constructor
        // instead.
        super(minIMVersion, jsonObject, ContentType.BLACK_LIST);
        mIconType = IconType.TEXT_RECEIVE;
        mStatus = 53;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    private PrivateBlackListMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        mContentType = ContentType.BLACK_LIST;
        mIconType = IconType.TEXT_SEND;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // The content holds only the type code; no other field exists to serialise.
        JSONObject subJsonObject = new JSONObject();
        subJsonObject.put("type", getContentType().Code);
        return subJsonObject;
    }

    @Override
    public String getPushDes() {
        return null;
    }
}
